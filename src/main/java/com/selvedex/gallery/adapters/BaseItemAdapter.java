/*
 * Keeps a list of items for subclass adapters, starting empty, and sizes the RecyclerView from it.
 * addItem appends under the instance lock, runs the onDataChanged hook and then announces the
 * insert.
 */
package com.selvedex.gallery.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity activity;
    protected List<T> items;
    protected LayoutInflater inflater;

    public BaseItemAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The item is appended, so the insert notice names the last position, even for a duplicate.
     */
    public synchronized void addItem(T item) {
        items.add(item);
        onDataChanged();
        notifyItemInserted(items.size() - 1);
    }

    /**
     * An empty hook that runs after each append and before the insert notice; subclasses in this
     * package may override it.
     */
    synchronized void onDataChanged() {
    }
}
