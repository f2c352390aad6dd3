/*
 * Pages full-screen media items in a ViewPager. Each page inflates a fresh holder, loads the
 * item's path into a gesture image view with Glide, and shows a play icon when MediaLoader classes
 * the path as video. Tapping the image sends a video to an external player through an ACTION_VIEW
 * intent; for any other item it notifies the OnVideoUnavailableListener, if one is set. Live
 * holders are tracked by position in a SparseArray, added in instantiateItem and dropped in
 * destroyItem. The item list comes from setMediaItems, which has to run before the pager first
 * asks for the count.
 */
package com.selvedex.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.selvedex.gallery.R;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.MediaLoader;
import com.selvedex.gallery.views.GestureImageView;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private final ViewPager viewPager;
    /**
     * Holders of the pages currently instantiated, keyed by adapter position.
     */
    private final SparseArray<ImageViewHolder> viewHolders = new SparseArray<>();
    private final Context context;
    private OnVideoUnavailableListener unavailableListener;
    private List<MediaItem> mediaItems;

    public PhotoPagerAdapter(ViewPager viewPager,Context context) {
        this.viewPager = viewPager;
        this.context=context;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }



    public void setUnavailableListener(OnVideoUnavailableListener onVideoUnavailableListener){
        this.unavailableListener=onVideoUnavailableListener;
    }

    @Override
    public int getCount() {
        // Reads the list set by setMediaItems, so that list must be set before the adapter is
        // attached to the pager.
        return mediaItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the holder's root FrameLayout. Any other object fails the cast, and
        // the catch turns that into a false match.
        try {
            return view == (FrameLayout) object;
        } catch (Exception e) {
            return false;
        }
    }

    private void playVideo(MediaItem mediaItem){
        // The item's name is used as the file path. A non-video item goes to the listener instead
        // of producing an intent.
        if(MediaLoader.isVideoFile(mediaItem.getName())) {
            File file = new File(mediaItem.getName());
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setDataAndType(uri, "video/*");
            intent.putExtra("mimeType", mediaItem.getThumbnail());
            // The grant flags let the chosen player open the content URI it was given.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(context, "There are no applications found to play video." , Toast.LENGTH_SHORT).show();
            }
        } else {
            if(unavailableListener!=null) {
                unavailableListener.onVideoUnavailable();
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh holder is always inflated; a holder cached for this position is not reused.
        final ImageViewHolder holder = new ImageViewHolder(container);
        final MediaItem mediaItem = mediaItems.get(position);

        // The listener captures this page's item, so the tap acts on the item that was shown even
        // if setMediaItems later swaps the list.
        holder.image.setOnClickListener(v -> onImageClicked(mediaItem, v));
        // Any holder already stored under this position is replaced by the new one.
        viewHolders.put(position, holder);
        if (!holder.loading) {
            holder.loading = true;
        }
        try{
            Glide.with(context)
                    .load(mediaItem.getName())
                    .listener(new RequestListener<Drawable>(){

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The progress view is hidden once the load ends, on success or on
                            // failure.
                            holder.progress.animate().cancel();
                            holder.progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progress.animate().cancel();
                            holder.progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.image);

            if(MediaLoader.isVideoFile(mediaItem.getName())) {
                holder.playIcon.setVisibility(View.VISIBLE);
            }else{
                holder.playIcon.setVisibility(View.GONE);
            }
            if (holder.loading) {
                holder.loading = false;
            }
        }catch (Exception e) {
            Log.e("PhotoPagerAdapter","instantiateItem: imageload");
            e.printStackTrace();
        }

        // The holder's root is both added to the container and returned as the page key. That key
        // is what isViewFromObject compares and destroyItem removes.
        container.addView(holder.itemView, null);
        return holder.itemView;
    }

    private void onImageClicked(MediaItem mediaItem, View v) {
        playVideo(mediaItem);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Dropping the holder keeps viewHolders limited to the pages the pager still holds.
        viewHolders.remove(position);
        container.removeView((FrameLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and rebuild every page on
        // notifyDataSetChanged, so a replaced list is shown in full.
        return POSITION_NONE;
    }

    public interface OnVideoUnavailableListener{
        void onVideoUnavailable();
    }

    /**
     * Views of one page, inflated from the full-photo layout. Its root is the FrameLayout that the
     * pager uses as the page key.
     */
    public class ImageViewHolder {

        final GestureImageView image;
        final View progress;
        boolean loading;
        View itemView;
        ImageView playIcon;

        ImageViewHolder(ViewGroup container) {
            itemView = com.alexvasilkov.android.commons.ui.Views.inflate(container, R.layout.demo_item_photo_full);
            image = (GestureImageView) itemView.findViewById(R.id.photo_full_image);
            progress = itemView.findViewById(R.id.photo_full_progress);
            playIcon=(ImageView)itemView.findViewById(R.id.icnPlayVideo);
        }

    }

}
