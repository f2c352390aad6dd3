/*
 * Forwards every RecyclerView scroll callback to the FastScroller, so any list movement
 * repositions and reveals the thumb; with a null scroller it does nothing.
 */
package app.recyclerview.fastscroll;

import android.support.v7.widget.RecyclerView;

class ScrollListener extends RecyclerView.OnScrollListener {
	private FastScroller scroller;

	public ScrollListener(final FastScroller scroller) {
		this.scroller = scroller;
	}

	@Override
	public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
		if (scroller == null) {
			return;
		}

		scroller.onScrolled(dx, dy);
	}
}
