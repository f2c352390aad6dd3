package app.recyclerview.fastscroll;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.recyclerview.fastscroll.providers.SectionTextProvider;
import app.recyclerview.fastscroll.providers.SectionedGridProvider;

/**
 * Puts a FastScroller on a RecyclerView grid and feeds it the scroll metrics measured from the
 * providers. State and offset changes of the scroller go to the StickyHeaderListener.
 */
public class FastScrollHost {
    private final SectionTextProvider textProvider;
    private final ScrollMetrics metrics = new ScrollMetrics();
    private StickyHeaderListener listener;
    private RecyclerView recyclerView;
    private FastScroller scroller;

    public FastScrollHost(SectionTextProvider textProvider) {
        this.textProvider = textProvider;
    }

    public void setStickyHeaderListener(StickyHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * The text provider's grid provider must be set first, because the metrics read it.
     */
    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scroller = new FastScroller(this);
        recyclerView.addItemDecoration(scroller);
        recyclerView.addOnScrollListener(new ScrollListener(scroller));
        recyclerView.addOnItemTouchListener(new TouchListener(scroller));
    }

    /**
     * Moves the thumb to the list's current offset, if the scrollbar is showing, and redraws.
     */
    public void updateHeaders() {
        scroller.refreshPosition();
        recyclerView.invalidate();
    }

    ScrollMetrics getScrollMetrics() {
        return metrics;
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    void onStateChanged(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    void onOffsetFractionChanged(float fraction) {
        if (listener != null) {
            listener.onScroll(fraction);
        }
    }

    public interface StickyHeaderListener {
        void onScroll(float fraction);

        void onStateChanged(int state);
    }

    /**
     * Scroll range and offset in pixels of the grid's content, with the rows laid out as
     * GridLayoutManager lays them out: an item that does not fit in the row's remaining spans
     * starts a new row, and a row is as high as its highest item.
     */
    class ScrollMetrics {
        /**
         * The top of the row holding each position; the last entry is the content height.
         */
        private int[] rowTops() {
            SectionedGridProvider grid = textProvider.getGridProvider();
            int count = recyclerView.getAdapter().getItemCount();
            int columns = grid.getColumnCount();
            int[] tops = new int[count + 1];
            int top = 0;
            int rowHeight = 0;
            int spans = 0;
            for (int i = 0; i < count; i++) {
                int spanSize = grid.getSpanSize(i);
                if (spans + spanSize > columns) {
                    top += rowHeight;
                    rowHeight = 0;
                    spans = 0;
                }
                spans += spanSize;
                rowHeight = Math.max(rowHeight, grid.getItemHeight(i));
                tops[i] = top;
            }
            tops[count] = top + rowHeight;
            return tops;
        }

        /**
         * The first position of the row at the top of the list when it is scrolled to fraction.
         */
        private int positionAt(int[] tops, float fraction) {
            float target = fraction * getScrollRange(tops);
            int position = 0;
            for (int i = 0; i < tops.length - 1; i++) {
                if (tops[i] <= target && tops[i] > tops[position]) {
                    position = i;
                }
            }
            return position;
        }

        private int getScrollRange(int[] tops) {
            return tops[tops.length - 1] - (recyclerView.getHeight() - recyclerView.getPaddingTop()
                    - recyclerView.getPaddingBottom());
        }

        int getScrollRange() {
            return getScrollRange(rowTops());
        }

        int getScrollOffset() {
            if (recyclerView.getChildCount() == 0) {
                return 0;
            }
            View first = recyclerView.getChildAt(0);
            int position = recyclerView.getChildLayoutPosition(first);
            return rowTops()[position] + recyclerView.getPaddingTop()
                    - recyclerView.getLayoutManager().getDecoratedTop(first);
        }

        void scrollTo(float fraction) {
            int[] tops = rowTops();
            int position = positionAt(tops, fraction);
            int target = (int) (fraction * getScrollRange(tops));
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position,
                    tops[position] - target);
        }

        String getBubbleText(float fraction) {
            return textProvider.getSectionText(positionAt(rowTops(), fraction));
        }

        boolean isEnabled() {
            return textProvider.isEnabled();
        }

        boolean isReversed() {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).getReverseLayout();
        }

        boolean isBubbleEnabled() {
            return textProvider.isStickyEnabled();
        }

        void onStateChanged(int state) {
            // A fling still running when the thumb is grabbed would fight the drag.
            if (state == FastScroller.STATE_DRAGGING) {
                recyclerView.stopScroll();
            }
        }
    }
}
