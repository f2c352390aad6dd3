/*
 * Lists groups of media items by date in a RecyclerView. Each row has one date label and up to six
 * thumbnails in two rows of three. Dates are taken from the map's keys and reversed, so the key
 * inserted last is shown first. Tapping one of the first five thumbnails passes the whole group
 * and the tapped index to the OnImageGroupClickListener. The sixth thumbnail hands the group to
 * RecentImageDetailActivity through its static images field and starts that activity with the date
 * as title.
 */
package com.selvedex.gallery.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.vipulasri.timelineview.TimelineView;
import com.selvedex.gallery.R;
import com.selvedex.gallery.activities.RecentImageDetailActivity;
import com.selvedex.gallery.models.MediaItem;
import com.selvedex.gallery.utils.AspectImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class RecentImagesAdapter extends RecyclerView.Adapter{
     final int viewTypeImage=1;
     final int viewTypeSection=0;
    /**
     * Static, and never read.
     */
    private static int sectionIndex=0;
    private final Context context;
     private int sectionHeight=0;
     private OnImageGroupClickListener imageClickListener;
     private LinkedHashMap<String,ArrayList<MediaItem>> groups;
    private ArrayList<String> dates;
    public RecentImagesAdapter(Context context,LinkedHashMap<String,ArrayList<MediaItem>> groups){
        this.context=context;
        sectionHeight=context.getResources().getDimensionPixelSize(R.dimen.section_height);
        this.groups=groups;
        dates=new ArrayList<>();
        // Keys are copied in insertion order, which LinkedHashMap keeps, and only then reversed.
        for (String key:groups.keySet()
             ) {
            dates.add(key);
        }
        Collections.reverse(dates);
        setHasStableIds(true);

    }
    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.recent_images_item,viewGroup,false);
        return new DateViewHolder(view,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDateHolder((DateViewHolder)viewHolder,position);
    }

    public void bindDateHolder(DateViewHolder viewHolder,int position){
        String date=dates.get(position);
        // The position indexes the reversed dates list, and the date then looks up its group.
        // getItemCount uses the map size, which equals the list size.
        ArrayList<MediaItem> items=groups.get(date);
        viewHolder.dateText.setText(""+date);
        // The second row is shown for more than three items and the more label for more than six.
        // With 5 items, row 2 shows, the label hides, and slot 5 is hidden.
        if(items.size()>3){
            viewHolder.row2.setVisibility(View.VISIBLE);
        }else{
            viewHolder.row2.setVisibility(View.GONE);
        }
        if(items.size()>6){
            viewHolder.moreText.setVisibility(View.VISIBLE);
        }else{
            viewHolder.moreText.setVisibility(View.GONE);
        }
        for(int i=0;i<viewHolder.images.length;i++){
            // Items past the sixth slot are skipped; slots past the day's items are hidden, so a
            // recycled row keeps nothing of another day.
            if(i>=items.size()){
                viewHolder.images[i].setVisibility(View.INVISIBLE);
            }else{
                try{
                    // The memory and disk caches are both bypassed, so each bind decodes the file
                    // again from its path.
                    Glide.with(context)
                            .load(items.get(i).getName())
                            .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(viewHolder.images[i]);
                    viewHolder.images[i].setVisibility(View.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            if(i<viewHolder.images.length) {
                final int index=i;
                // The lambda captures this group, date and slot index, so a recycled holder gets
                // listeners for the group it now shows.
                viewHolder.images[i].setOnClickListener((v)->onImageRowClick(items,date,index,v));
            }
        }
    }

    private void onImageRowClick(ArrayList<MediaItem> items,String date,int index,View v) {
        openImages(items,date, index);
    }

    private void openImages(ArrayList<MediaItem> items,String date, int index) {
        // Indices 0 to 4 go to the listener, and nothing happens if no listener is set.
        if(index<5) {
            if(imageClickListener!=null){
                imageClickListener.onImagesClicked(items,index);
            }
        }else{
            // The last slot opens the detail screen for the whole group
           RecentImageDetailActivity.images=items;
            // The group travels in a static field rather than in the intent, so the field has to
            // be set before the activity starts.
            Intent intent = new Intent(context, RecentImageDetailActivity.class);
            intent.putExtra("title",date);
            context.startActivity(intent);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    public void setImageClickListener(OnImageGroupClickListener imageClickListener){
        this.imageClickListener=imageClickListener;
    }


    class DateViewHolder extends RecyclerView.ViewHolder{
        TextView dateText;
        TextView moreText;
        final AspectImageView[] images;
        LinearLayout row1,row2;
        TimelineView timeline;
        RelativeLayout moreLayout;
        public DateViewHolder(View view,int viewType){
            super(view);
            dateText=(TextView)view.findViewById(R.id.imagesDate);
            moreText=(TextView)view.findViewById(R.id.txtMore);
            row1=(LinearLayout) view.findViewById(R.id.imagesRow1);
            row2=(LinearLayout)view.findViewById(R.id.imagesRow2);
            timeline=(TimelineView)view.findViewById(R.id.time_marker);
            moreLayout=(RelativeLayout)view.findViewById(R.id.moreLayout);
            images=new AspectImageView[6];
            for(int i=0;i<images.length;i++){
                // Slot views are found by resource name, aspectImage0 to aspectImage5, so the
                // layout must declare all six ids.
                images[i]=(AspectImageView)view.findViewById(context.getResources().getIdentifier("aspectImage"+i,"id",context.getPackageName()));
            }

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnImageGroupClickListener{
        void onImagesClicked(ArrayList<MediaItem> items, int index);
    }
}
