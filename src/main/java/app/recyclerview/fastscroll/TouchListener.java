/*
 * Routes RecyclerView item-touch callbacks into FastScroller. Interception and later touch events
 * share one handler, so returning true on a thumb press makes RecyclerView deliver the rest of
 * that gesture here.
 */
package app.recyclerview.fastscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

class TouchListener extends RecyclerView.SimpleOnItemTouchListener {
    private FastScroller scroller;

    public TouchListener(final FastScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        return scroller.interceptTouchEvent(recyclerView, event);
    }

    @Override
    public void onTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {
        scroller.handleTouchEvent(recyclerView, event);
    }
}
