/*
 * Shows a list of AlbumItem rows, each with a Glide-loaded thumbnail, the bucket name and an item
 * count. A tap on the thumbnail hands the row's current adapter position to the
 * AlbumClickListener. The menu button opens a popup that offers exclusion or a slideshow.
 * Excluding asks for confirmation, records the bucket id through AppController, then removes the
 * row from the shared list and notifies the RecyclerView. The slideshow choice starts
 * AlbumImagesActivity with the bucket id and a slideshow flag.
 */
package com.selvedex.gallery.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.AlbumImagesActivity;
import com.selvedex.gallery.ads.AdManager;
import com.selvedex.gallery.models.AlbumItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.AspectImageView;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * The constructor keeps the caller's list itself, not a copy, so the removals made on
     * exclusion also change the caller's list.
     */
    private ArrayList<AlbumItem> albums;
    private Activity activity;
    /**
     * Stays null until setClickListener is called, and thumbnail taps are dropped until then.
     */
    private AlbumClickListener clickListener;
    private final AdManager adManager;


    public interface AlbumClickListener {
        void onAlbumClick(int position);
    }

    public AlbumAdapter(Activity activity, ArrayList<AlbumItem> albums) {
        this.activity = activity;
        this.albums = albums;
        adManager = new AdManager(activity);
    }

    class AlbumHolder extends RecyclerView.ViewHolder {

        TextView title, count,menuButton;
        AspectImageView thumbnail;

        public AlbumHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.imgAlbum);
            title = view.findViewById(R.id.txtTitle);
            count = view.findViewById(R.id.txtCount);
            menuButton = view.findViewById(R.id.txtMenu);
            // Both labels are kept to one line so a long bucket name does not wrap and make the
            // row taller.
            title.setSingleLine();
            count.setSingleLine();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
    /**
     * Only AlbumHolder instances are created here, which lets onBindViewHolder cast every holder
     * it receives.
     */
    public AlbumHolder createHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(activity).inflate(R.layout.album_item, parent, false);

        return new AlbumHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position) {

        bindHolder((AlbumHolder) h, position);
    }
    public void bindHolder(final AlbumHolder h, final int position) {

        com.bumptech.glide.Glide.with(activity).load(albums.get(position).getThumbPath()).into(h.thumbnail);
        // Concatenating with an empty string turns whatever getBucketName returns into text.
        h.title.setText("" + albums.get(position).getBucketName());

        // A count of exactly 1 reads "1 item". Any other value, including 0, takes the plural, so
        // 5 gives "5 items".
        if (albums.get(position).getCount() == 1)
            h.count.setText(albums.get(position).getCount() + " item");
        else
            h.count.setText(albums.get(position).getCount() + " items");

        h.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before a listener is set, or on a row being removed, are ignored.
                if (AlbumAdapter.this.clickListener != null && h.getAdapterPosition() != RecyclerView.NO_POSITION)
                    clickListener.onAlbumClick(h.getAdapterPosition());
            }
        });
        h.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the menu opens; removing rows while the menu is
                // open can leave it pointing at a different album. A row being removed has none.
                if (h.getAdapterPosition() != RecyclerView.NO_POSITION)
                    showAlbumMenu(h.menuButton, h.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setClickListener(AlbumClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The position is fixed when the menu opens, and both actions read albums at that index.
     */
    private void showAlbumMenu(View v, final int position) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.inflate(R.menu.album_menu);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId())
                {
                    case R.id.excludeFolder:
                        confirmExcludeFolder(position);
                        break;
                    case R.id.slideShow:
                        Intent i = new Intent(activity, AlbumImagesActivity.class);
                        // The bucket id is sent as a string under "bucketId", with "isSlideShow"
                        // set to true.
                        i.putExtra("bucketId", albums.get(position).getBucketId() + "");
                        i.putExtra("isSlideShow", true);
                        activity.startActivity(i);
                        break;
                    default:
                }
                // Returning false reports the menu click as not handled.
                return false;
            }
        });
        popup.show();
    }

    private void confirmExcludeFolder(final int position) {
        // Building and showing the dialog changes nothing; only the Exclude button acts.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle("Exclude Folder");
        builder.setIcon(R.drawable.ic_nav_header);
        // Html.fromHtml renders the message as white text with a blank line between its two
        // sentences.
        builder.setMessage(Html.fromHtml("<font color='#FFFFFF'>Folder will not appear in Albums list after excluding it.<br><br>You will be able to recover it from settings.</font>"));
        builder.setPositiveButton("Exclude", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The exclusion is recorded under the string form of the bucket id before the row
                // is removed. notifyItemRemoved must follow the list removal so that the
                // RecyclerView animates the row out with an item count that matches.
                dialogInterface.dismiss();
                AppController.addExcludedFolder(albums.get(position).getBucketId() + "");
                albums.remove(position);
                notifyItemRemoved(position);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }
}
