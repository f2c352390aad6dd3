package com.selvedex.gallery.utils;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * ListDiffHelper.java<br></br>
 * a class that helps with recycler view list updation using DiffUtil.
 */
public class ListDiffHelper {
    /**
     * The diff is computed synchronously on the calling thread; null lists are treated as empty.
     */
    public static <T> void dispatchListDiff(RecyclerView.Adapter<?> adapter,
                                            final List<T> oldList, final List<T> newList) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int a() {
                return oldList == null ? 0 : oldList.size();
            }

            @Override
            public int b() {
                return newList == null ? 0 : newList.size();
            }

            @Override
            public boolean a(int oldItemPosition, int newItemPosition) {
                return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
            }

            @Override
            public boolean b(int oldItemPosition, int newItemPosition) {
                // Items count as identical and unchanged under the same equals test, so a changed
                // item looks like a remove followed by an insert.
                return a(oldItemPosition, newItemPosition);
            }

        }).dispatchUpdatesTo(adapter);
    }
}
