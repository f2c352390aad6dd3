package app.recyclerview.fastscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * Routes list touches to the fast scroller. Once a drag starts on the thumb, interception returns
 * true, so the following events come to onTouchEvent.
 */
class TouchListener extends RecyclerView.SimpleOnItemTouchListener {
    private FastScroller host;

    public TouchListener(final FastScroller host) {
        this.host = host;
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        return host.interceptTouchEvent(recyclerView, event);
    }

    @Override
    public void onTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        host.handleTouchEvent(recyclerView, event);
    }
}
