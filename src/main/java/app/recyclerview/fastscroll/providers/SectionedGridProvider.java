package app.recyclerview.fastscroll.providers;

import android.support.v7.widget.RecyclerView;

/**
 * Describes the grid the fast scroller measures: the height and span of each item and the number
 * of columns, laid out in rows as GridLayoutManager does.
 */
public abstract class SectionedGridProvider {
    protected final RecyclerView recyclerView;

    public SectionedGridProvider(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public abstract int getItemHeight(int position);

    public abstract int getSpanSize(int position);

    public abstract int getColumnCount();
}
