/*
 * Lists excluded folders, each a map whose "name" and "path" values fill the row and whose "bid"
 * value identifies the folder to AppController. Tapping a row's cancel icon drops the folder from
 * the excluded set, removes the row and marks hasChanges. It then shows a snackbar on rootLayout
 * whose UNDO puts the exclusion back and reinserts the folder at the top. The folders list is the
 * caller's own and changes in place.
 */
package com.selvedex.gallery.adapters;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.utils.AppController;

import java.util.ArrayList;
import java.util.HashMap;

public class ExcludedFolderAdapter extends RecyclerView.Adapter {

    private ArrayList<HashMap<String, String>> folders;
    private Context context;
    /**
     * Set to true on each removal and never cleared in this adapter, so it tells whether any
     * folder was taken off the list; an undo does not reset it.
     */
    public boolean hasChanges = false;
    private RelativeLayout rootLayout;

    public ExcludedFolderAdapter(Context context, ArrayList<HashMap<String, String>> folders, RelativeLayout rootLayout) {
        this.folders = folders;
        this.context = context;
        this.rootLayout = rootLayout;
    }

    class ExcludedFolderHolder extends RecyclerView.ViewHolder {

        ImageView cancelButton;
        TextView nameText, pathText;

        public ExcludedFolderHolder(View view) {
            super(view);
            cancelButton = view.findViewById(R.id.imgCancel);
            nameText = view.findViewById(R.id.txtName);
            pathText = view.findViewById(R.id.txtPath);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    public ExcludedFolderHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.excluded_folder_item, parent, false);
        return new ExcludedFolderHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {
        bindHolder((ExcludedFolderHolder) h, position);
    }
    public void bindHolder(final ExcludedFolderHolder h, final int position)
    {
        // The map is captured at bind time, so the cancel tap and its undo act on this folder even
        // after other rows shift.
        final HashMap<String, String> folder = folders.get(position);
        h.nameText.setText(folder.get("name"));
        h.pathText.setText(folder.get("path"));
        h.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap before the row's removal ends finds no position; it is ignored.
                if (h.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                AppController.removeExcludedFolder(folder.get("bid"));

                System.out.println(">>> clicked position ::::" + h.getAdapterPosition() + "::::"+position);
                // The holder's current position is used rather than the bind-time one, since an
                // earlier removal moves later rows up; after one removal above it, a row bound at
                // 3 sits at 2.
                folders.remove(h.getAdapterPosition());
                ExcludedFolderAdapter.this.notifyItemRemoved(h.getAdapterPosition());

                showUndoSnackbar(folder, h.getAdapterPosition());

                hasChanges = true;
            }
        });
    }

    private void showUndoSnackbar(final HashMap<String, String> folder, final int index)
    {
        Snackbar.make(rootLayout, "Folder removed from excluded list.", Snackbar.LENGTH_LONG)
                .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppController.addExcludedFolder(folder.get("bid"));
                        // Undo reinserts at index 0, so a restored folder appears first whatever
                        // its earlier place; its exclusion is added back first through the same
                        // "bid" key.
                        folders.add(0, folder);
                        notifyItemInserted(0);
                        Snackbar.make(rootLayout, "Folder restored to excluded list.", Snackbar.LENGTH_SHORT).show();
                    }
                }).show();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }
}
