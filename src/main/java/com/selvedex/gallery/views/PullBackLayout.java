/*
 * Hands a FrameLayout's touch events to a ViewDragHelper so that a child can be dragged vertically
 * between the top and the layout's height. DragCallback turns the helper's events into calls on
 * the optional Callback. It reports the start when a child is captured, the progress as top
 * divided by height on each move, and either complete or cancel on release. A cancelled pull
 * animates back through computeScroll, which keeps requesting frames while the helper is still
 * settling.
 */
package com.selvedex.gallery.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lets the user drag the child down. Released past a quarter of the height the pull completes;
 * otherwise the child settles back to the top.
 */
public class PullBackLayout extends FrameLayout {

    private final ViewDragHelper dragger;
    private Callback callback;

    public PullBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragger = ViewDragHelper.create(this, new DragCallback());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragger.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragger.processTouchEvent(event);
        // Returns true so the helper keeps receiving the rest of the gesture after the down event.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragger.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public interface Callback {
        void onPullStart();

        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child under the finger may be captured.
            return true;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps top within 0..height, so the child cannot rise above its resting place or
            // leave through the bottom. The progress passed to onPull therefore stays in 0..1.
            return Math.min(Math.max(0, top), getHeight());
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            if (callback != null) {
                callback.onPullStart();
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (callback != null) {
                callback.onPull((float) top / getHeight());
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // On a 1000-pixel layout the threshold is 1000 / 4 = 250, so a release at 251
            // completes and a release at 250 cancels. The release velocity plays no part.
            if (releasedChild.getTop() > getHeight() / 4) {
                if (callback != null) {
                    callback.onPullComplete();
                }
            } else {
                if (callback != null) {
                    callback.onPullCancel();
                }
                // Only the cancel branch animates the child back to the top. On completion it
                // stays where it was released.
                dragger.settleCapturedViewAt(0, 0);
                invalidate();
            }
        }
    }
}
