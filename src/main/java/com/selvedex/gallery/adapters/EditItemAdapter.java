/*
 * Shows EditItem rows, each with an icon that Glide loads from its iconRes resource and a label
 * from name(). Holders are inflated from item_edit. A tap on a row's container passes that row's
 * EditItem to the ItemSelectListener. Items come in through the inherited addItem.
 */
package com.selvedex.gallery.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.models.EditItem;

public class EditItemAdapter extends BaseItemAdapter<EditItem> {

    private EditItemAdapter.ItemSelectListener itemListener;

    public interface ItemSelectListener {
        void onItemSelected(EditItem item);
    }

    public EditItemAdapter(Activity activity) {
        super(activity);
    }

    /**
     * The click handler calls this listener with no null check, so it must be set before any row
     * can be tapped.
     */
    public void setItemListener(EditItemAdapter.ItemSelectListener listener) {
        this.itemListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = inflater.inflate(R.layout.item_edit, parent, false);
        return new EditItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final EditItemHolder h = (EditItemHolder) holder;
        final EditItem item = items.get(position);
        // Boxing the id as an Integer makes Glide load it as a drawable resource id.
        com.bumptech.glide.Glide.with(activity).load(Integer.valueOf(item.iconRes)).into(h.thumbnail);
        h.label.setText(item.name());
        h.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item was captured at bind time, so the listener gets the EditItem this
                // holder was last bound to.
                itemListener.onItemSelected(item);
            }
        });
    }

    static class EditItemHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        TextView label;
        LinearLayout container;

        EditItemHolder(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.iv);
            label = v.findViewById(R.id.tv);
            container = v.findViewById(R.id.item);
        }
    }
}
