/*
 * Computes the difference between two versions of a list with DiffUtil and sends the resulting
 * insert, remove, move and change events to a RecyclerView adapter, so only the affected rows are
 * updated.
 */
package com.selvedex.gallery.utils;

import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * ListDiffHelper.java<br></br>
 * a class that helps with recycler view list updation using DiffUtil.
 */
public class ListDiffHelper {
    public static <T> void dispatchListDiff(RecyclerView.Adapter<?> adapter,
                                            final List<T> oldList, final List<T> newList) {
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // A null list counts as empty, and DiffUtil asks about positions only within the
                // reported sizes, so a null list is never indexed.
                return oldList == null ? 0 : oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList == null ? 0 : newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Items match by equals; because the content check reuses this test, a matched
                // pair never produces a change event.
                return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return areItemsTheSame(oldItemPosition, newItemPosition);
            }

        }).dispatchUpdatesTo(adapter);
    }
}
