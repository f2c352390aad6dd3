/*
 * Shows purchase plans as square cards in a pager where each page takes 85% of the width, so the
 * next card peeks in. Each FolderItem is read as a plan: the folder name is the period label, the
 * folder path is a price string, the thumbnail path is the text for the country-code field, and
 * the item count is the divisor for a per-unit amount. Tapping a card hands its plan to the
 * OnPlanClickListener, if one is set.
 */
package com.selvedex.gallery.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvedex.gallery.R;
import com.selvedex.gallery.models.FolderItem;
import com.selvedex.gallery.utils.AppController;
import com.selvedex.gallery.utils.RemoveAdsPlans;

import java.util.ArrayList;

public class PlansPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<FolderItem> plans;
    private OnPlanClickListener onPlanClickListener;

    public PlansPagerAdapter(Context context,ArrayList<FolderItem> plans){
        this.context=context;
        this.plans=plans;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.plans_item_layout, container, false);
        TextView txtTimePeriod=(TextView)layout.findViewById(R.id.txtTimePeriod);
        TextView txtCountryCode=(TextView)layout.findViewById(R.id.txtCountryCode);
        TextView txtAmount=(TextView)layout.findViewById(R.id.txtAmount);
        TextView txtTotalPrice=(TextView)layout.findViewById(R.id.txtTotalPrice);
        View mainCard=layout.findViewById(R.id.mainCard);
        RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mainCard.getLayoutParams();
        int cardSize= AppController.scaleToWidth(350);
        // Width and height get the same scaled size, so the card is square.
        params.width=cardSize;
        params.height=cardSize;
        txtTimePeriod.setText(plans.get(position).getFolderName());
        float price=0;
        // Commas and then spaces are removed before parsing. For example, "1,200.00" becomes
        // "1200.00", and with an item count of 12 the amount shows 100.00.
        String strPrice=plans.get(position).getFolderPath().replaceAll(",","");
        System.out.println(">>>>> price 11:::"+strPrice);
        try {
            strPrice=strPrice.replaceAll(" ","");
            System.out.println(">>>>> price 22:::"+strPrice);

            price=Float.parseFloat(strPrice)/plans.get(position).getItemCount();
            txtAmount.setText(""+String.format("%.2f",price));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            txtAmount.setText(""+strPrice);
        }
        txtCountryCode.setText(plans.get(position).getThumbnailPath());
        // The total multiplies the per-unit amount back by the item count, which gives the parsed
        // price again, formatted by RemoveAdsPlans.
        txtTotalPrice.setText("Total "+plans.get(position).getThumbnailPath()+" "+RemoveAdsPlans.getInstance().formatCount(price*plans.get(position).getItemCount()));
        container.addView(layout);
        // The listener field is read at tap time, so a listener set after the page was built still
        // receives the click.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPlanClickListener!=null){
                    onPlanClickListener.onPlanClick(plans.get(position));
                }
            }
        });
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        return 0.85f;
    }

    @Override
    public int getCount() {
        return plans.size();
    }

    public void setOnPlanClickListener(OnPlanClickListener onPlanClickListener){
        this.onPlanClickListener=onPlanClickListener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface OnPlanClickListener{
        void onPlanClick(FolderItem plan);
    }
}
