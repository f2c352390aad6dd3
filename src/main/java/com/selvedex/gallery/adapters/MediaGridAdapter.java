/*
 * Shows a grid of MediaItem entries. An item whose isFavourite returns true becomes a full-width
 * header row showing its getUri text. Every other item becomes a tile that Glide loads from
 * getName, with getPath as an optional label. A long press starts selection mode; while it lasts,
 * taps toggle each item's hidden flag, which serves as the selection mark, and keep selectedCount
 * and selectedSize in step. Taps report a photo index, counted over tiles only, to the
 * PhotoClickListener, and toPhotoIndex and toAdapterPosition convert between that index and
 * adapter positions.
 */
package com.selvedex.gallery.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.AspectImageView;
import com.selvedex.gallery.utils.ListDiffHelper;
import com.selvedex.gallery.utils.MediaLoader;

import java.util.List;

/**
 * Adapter for the media grid. Displays a {@link MediaHolder} for a {@link MediaItem}
 * or a {@link DateHeaderHolder} for a section header row.
 */
public class MediaGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the header and tile view types; onCreateViewHolder picks the layout and the holder
     * class by them.
     */
    final int TYPE_HEADER = 1;
    final int TYPE_ITEM = 0;

    /**
     * Callbacks interface for certain actions (mainly clicks) on the adapter items.
     */
    public interface PhotoClickListener {
        /**
         * The photo index skips headers; it is not the adapter position.
         */
        void onPhotoClick(int photoIndex, boolean isSelection);
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean selectionMode);
    }

    /**
     * Static, so every instance shares it; each tile overwrites it with its own height whenever
     * its layout changes.
     */
    private static int imageHeight;
    private final Context context;
    private final PhotoClickListener photoClickListener;
    /**
     * Null until setItems is called, and getItemCount treats that as an empty grid.
     */
    private List<MediaItem> items;
    private SelectionListener selectionListener;

    public MediaGridAdapter(PhotoClickListener photoClickListener, Context context) {
        this.photoClickListener = photoClickListener;
        this.context = context;
        // Instance field initializers run before the constructor body, so this value survives the
        // zero initializer declared later on sectionHeight.
        sectionHeight = context.getResources().getDimensionPixelSize(R.dimen.section_height);
        // With stable ids on, getItemId gives each row an id equal to its position.
        setHasStableIds(true);
    }

    @Override
    public int getItemViewType(int position) {
        // Only a non-null item whose isFavourite is true counts as a header; every other position
        // is a media tile.
        if (items != null && items.get(position) != null && items.get(position).isFavourite())
            return TYPE_HEADER;
        return TYPE_ITEM;
    }

    /**
     * @param items The items to display in the adapter.
     */
    public void setItems(final List<MediaItem> items) {
        // The field is swapped before the old list (null on the first call) and the new one are
        // handed to ListDiffHelper.dispatchListDiff, so the adapter already reports the new
        // contents.
        List<MediaItem> oldItems = this.items;
        this.items = items;
        ListDiffHelper.dispatchListDiff(this, oldItems, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.images_date_header, parent, false);
            return new DateHeaderHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.demo_item_photo, parent, false);
            return new MediaHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A header shows its item's getUri value, turned into text by concatenation.
        if (holder instanceof DateHeaderHolder) {
            ((DateHeaderHolder) holder).dateText.setText(items.get(position).getUri() + "");
        } else {
            MediaHolder h = (MediaHolder) holder;
            final MediaItem item = items.get(position);

            // The bound item is stored on the image under tag_item, so it can be read back from
            // the view.
            h.image.setTag(R.id.tag_item, item);

            h.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position, as rows may have shifted since this bind; none
                    // while the tile is being removed or laid out anew.
                    int position = h.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    if (selectionMode)
                    {

                        System.out.println(">>>> onClick adapter item::::" + position);

                        // In selection mode: toggle the item's selection.
                        item.setHidden(!item.isHidden());

                        // Selecting adds the item's size to selectedSize and one to selectedCount.
                        // Deselecting either subtracts them or, when no item is still selected,
                        // leaves selection mode and zeroes both. With items of size 100 and 50
                        // selected (150, count 2), deselecting the 50 leaves 100 and 1;
                        // deselecting the 100 then ends selection mode.
                        if (item.isHidden())
                        {
                            selectedSize += item.getSize();
                            selectedCount++;
                        }
                        else
                        {
                            if (!hasSelection())
                            {
                                selectionMode = false;
                                if (selectionListener != null)
                                    selectionListener.onSelectionChanged(false);
                                selectedSize = 0;
                                selectedCount = 0;
                            }
                            else
                            {
                                selectedSize -= item.getSize();
                                selectedCount--;
                            }
                        }
                        // The tile is redrawn so that its check icon and scale follow the new
                        // state, then the listener gets the photo index with isSelection true.
                        notifyItemChanged(position);
                        int photoindex = toPhotoIndex(position);
                        photoClickListener.onPhotoClick(photoindex, true);
                    }
                    else
                    {
                        // In browsing mode.
                        int photoindex = toPhotoIndex(position);
                        System.out.println(">>>> onClick adapter item 11::::" + position +":::"+photoindex);
                        photoClickListener.onPhotoClick(photoindex, false);
                    }
                }
            });

            // A failure while loading or labelling is printed, and the bind goes on to set the
            // video and selection state.
            try {
                com.bumptech.glide.Glide.with(context).load(item.getName()).into(h.image);
                h.name.setText(item.getPath());
                // Labels are shown or hidden by the app-wide setting, which is read again on each
                // bind.
                if (AppController.isShowLabelNames())
                {
                    h.name.setVisibility(View.VISIBLE);
                }
                else
                {
                    h.name.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A video tile shows its overlay with a duration built from the resolution field,
            // which StatusManager fills with the formatted length of a video.
            if (MediaLoader.isVideoFile(item.getName()))
            {
                h.videoLayout.setVisibility(View.VISIBLE);
                h.duration.setText(MediaLoader.formatDuration(context, item.getResolution()));
            }
            else
            {
                h.videoLayout.setVisibility(View.GONE);
            }

            // A selected tile shows the check icon and shrinks to 90 percent. Others are reset to
            // full size, since a recycled holder may still carry the previous item's state.
            if (item.isHidden())
            {
                h.selectedIcon.setVisibility(View.VISIBLE);
                h.image.setScaleX(0.9f);
                h.image.setScaleY(0.9f);
            }
            else
            {
                h.selectedIcon.setVisibility(View.GONE);
                h.image.setScaleX(1f);
                h.image.setScaleY(1f);
            }

            h.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = h.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return true;
                    // Only the first long press starts selection mode, with this item as the only
                    // selection and the totals set to its size and a count of 1. Later long
                    // presses do nothing but are still consumed by returning true.
                    if (!selectionMode)
                    {
                        System.out.println(">>>> onLongClick adapter item::::" + position);
                        if (selectionListener != null)
                            selectionListener.onSelectionChanged(true);
                        selectionMode = true;
                        item.setHidden(true);
                        selectedSize = item.getSize();
                        selectedCount = 1;
                        int photoindex = toPhotoIndex(position);
                        photoClickListener.onPhotoClick(photoindex, true);
                        notifyItemChanged(position);
                    }
                    return true;
                }
            });
        }
    }

    public boolean selectionMode = false;
    public long selectedSize = 0;
    public int selectedCount = 0;

    /**
     * Counts the non-null, non-header items before the given position; for items [header, A, B,
     * header, C], position 4 gives 2. A header position or one beyond the list matches nothing, so
     * the result is then the total number of tiles, 3 in that example.
     */
    public int toPhotoIndex(int position)
    {
        int index = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && !items.get(i).isFavourite()) {
                if (i == position)
                    return index;
                else
                    index++;
            }
        }
        return index;
    }

    /**
     * The inverse of toPhotoIndex: in the same list, photo index 2 gives position 4, and any index
     * past the last tile gives -1.
     */
    public int toAdapterPosition(int photoIndex)
    {
        int photoCount = 0;
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i) != null && !items.get(i).isFavourite())
            {
                if (photoCount == photoIndex)
                    return i;
                else
                    photoCount++;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private class DateHeaderHolder extends RecyclerView.ViewHolder {

        final TextView dateText;

        DateHeaderHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.imagesDate);

        }
    }

    private class MediaHolder extends RecyclerView.ViewHolder {

        final AspectImageView image;
        LinearLayout videoLayout;
        TextView duration;
        TextView name;
        ImageView selectedIcon;

        MediaHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.aspectImage);
            videoLayout = itemView.findViewById(R.id.videoLinear);
            duration = itemView.findViewById(R.id.txtDuration);
            name = itemView.findViewById(R.id.txtMediaName);
            selectedIcon = itemView.findViewById(R.id.imgSelected);

            // Every global layout of the tile refreshes the shared imageHeight.
            image.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateImageHeight());
        }

        /**
         * Records the laid-out height of this image, shared by all media tiles.
         */
        private void updateImageHeight() {
            imageHeight = image.getHeight();
        }
    }

    private int sectionHeight = 0;

    public int getItemHeight(int position) {
        // Media rows report the last measured tile height, which stays zero
        // until a tile has been laid out.
        if (getItemViewType(position) == TYPE_ITEM) {
            System.out.println(">>>>> image height::::" + imageHeight);

            return imageHeight;
        } else {
            return sectionHeight;
        }
    }

    public int getItemSpanSize(int position) {
        // Headers span the whole row; media items take a single span.
        if (getItemViewType(position) == TYPE_HEADER) {
            // The span count comes from the app's column setting, so a header fills the row
            // whatever the column count.
            return AppController.getMediaGridColumns();
        }
        return 1;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof MediaHolder)
        {
            System.out.println(">>>> onViewRecycled.......");
            // Clearing the Glide request for a recycled tile stops a pending load from landing on
            // the holder once it shows another item.
            com.bumptech.glide.Glide.with(context).clear(((MediaHolder) holder).image);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans items for any hidden flag still set; it runs after a tile is deselected, to decide
     * whether selection mode ends.
     */
    private boolean hasSelection() {
        boolean found = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHidden()) {
                found = true;
                break;
            }
        }
        return found;
    }
}
