package com.selvedex.gallery.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import com.selvedex.gallery.R;

public class AspectImageView extends android.support.v7.widget.AppCompatImageView {

    private float aspectRatio = 16f/9f;

    public AspectImageView(Context context) {
        super(context);
    }

    /**
     * The "aspect" attribute overrides the default 16:9 ratio when it is set.
     */
    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.aspect});
        aspectRatio = a.getFloat(0, aspectRatio);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width wins whenever the parent constrains it; height is derived only when width is
        // unspecified.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);


        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // Width is set by parent
            height = measureWithAspect(width, aspectRatio, 0);
        } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            // Height is set by parent
            width = measureWithAspect(height, aspectRatio, 1);
        } else if (width != 0) {
            // Width is set to some exact value
            height = measureWithAspect(width, aspectRatio, 0);
        } else if (height != 0) {
            // Height is set to some exact value
            width = measureWithAspect(height, aspectRatio, 1);
        } else {
            // With neither dimension known, the raw spec sizes are passed on as EXACTLY.
            Log.e(AspectImageView.class.getSimpleName(), "Either width or height should have exact value");
        }

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    /**
     * @param fixed      Size of the fixed dimension
     * @param aspect     Aspect ratio
     * @param dimension  0 for renewed height according to the given width,
     *                   1 for renewed width according to the given height
     * @return Renewed height or width after applying aspect ratio
     */
    private int measureWithAspect(int fixed, float aspect, int dimension) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // Padding is kept out of the ratio. With a width of 340, horizontal padding of 20 and a
        // ratio of 16/9, the height is round(320/1.777) = 180 plus the vertical padding.
        return dimension == 0 ? (Math.round((fixed - horizontalPadding) / aspect) + verticalPadding) :
                (Math.round((fixed - verticalPadding) * aspect) + horizontalPadding);
    }

}
