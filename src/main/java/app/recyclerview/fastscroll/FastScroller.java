/*
 * Draws a draggable thumb and a text bubble over the RecyclerView's right edge, and lets the user
 * drag the thumb to jump through the list. List scrolls reach onScrolled, which turns the metrics'
 * offset and range into a thumb offset. Drags reach handleTouchEvent, which moves the thumb and
 * passes the resulting fraction to metrics.scrollTo. State moves among hidden, visible, hiding and
 * dragging, while animators slide the thumb in and out and fade and widen the bubble. Each change
 * unions the old and new areas into invalidateRect, which onDrawOver clears; posted runnables
 * drive animated moves and the delayed hide, and cancelCallbacks removes both.
 */
package app.recyclerview.fastscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import app.recyclerview.fastscroll.util.ScrollUtils;

class FastScroller extends RecyclerView.ItemDecoration {
	private static final String TAG = "b";

	/**
	 * Applied to a stateful thumb drawable while dragging; the empty set is applied in every other
	 * state.
	 */
	private static final int[] STATE_PRESSED_STATE_SET = new int[] {android.R.attr.state_pressed};
	private static final int[] EMPTY_STATE_SET = new int[] {};
	private static final int NARROW_WIDTH = dpToPx(8);
	private static final int WIDE_WIDTH = dpToPx(20);
	private static final Interpolator INTERPOLATOR = new android.support.v4.view.animation.FastOutSlowInInterpolator();
	/**
	 * Animated moves shorter than this are applied at once in setScrollPosition.
	 */
	private static final int MIN_SCROLL_DELTA = dpToPx(8);
	/**
	 * Scales by system density and truncates, e.g. 8dp at density 2.0 gives 16px.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
	private Drawable thumbDrawable;
	private BubbleDrawable bubble;
	private FastScrollHost host;
	private RecyclerView recyclerView;
	private FastScrollHost.ScrollMetrics metrics;
	private int state;
	private Scroller scroller;
	private int touchSlop;

	private float lastTouchY;
	/**
	 * Thumb top in pixels below the top padding, clamped by setScrollPosition to [0, track height
	 * − thumb height].
	 */
	private float scrollOffset;
	private float offsetFraction;
	private float scrollFactor;
	/**
	 * Slide-out fraction: 0 puts the thumb flush with the right padding, 1 shifts it one full
	 * thumb width right and out of the clipped track; starting at 1 matches the initial hidden
	 * state 0.
	 */
	private float scrollbarVisibility = 1;
	private ValueAnimator visibilityAnimator;
	private ValueAnimator widthAnimator;

	private boolean fadeOutBlocked;

	private boolean bubbleVisible;
	private float bubbleAlpha;
	private ValueAnimator alphaAnimator;

	private int thumbWidth;
	private int thumbHeight;

	public FastScroller(FastScrollHost host) {
		this.host = host;
		this.metrics = host.getScrollMetrics();
		recyclerView = host.getRecyclerView();
		Context context = recyclerView.getContext();
		// Raw pixels, not density-scaled; smaller vertical moves are ignored during a drag.
		touchSlop = 2;
		thumbDrawable = ContextCompat.getDrawable(context, R.drawable.ic_fastjumper);
		// The thumb keeps the drawable's intrinsic size, which every position calculation below
		// uses.
		thumbHeight = thumbDrawable.getIntrinsicHeight();
		thumbWidth = thumbDrawable.getIntrinsicWidth();
		bubble = new BubbleDrawable();
		initAnimators();
		initScroller();
	}

	private void initAnimators() {
		visibilityAnimator = ValueAnimator.ofFloat();
		visibilityAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float alpha = (float) animation.getAnimatedValue();
				setScrollbarVisibility(alpha);
			}
		});

		// Only a slide that actually reached 1 marks the bar hidden, so a hide animation cut short
		// by showScrollbar does not hide it.
		visibilityAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (scrollbarVisibility == 1) {
					setState(STATE_HIDDEN);
				}
			}
		});

		widthAnimator = ValueAnimator.ofFloat();
		widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				setBubbleOffset(value);
			}
		});

		widthAnimator.addListener(new AnimatorListenerAdapter() {
		});

		alphaAnimator = ValueAnimator.ofFloat();
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (float) animation.getAnimatedValue();
				setBubbleAlpha(value);
			}
		});

		// Only a fade that reached 0 clears bubbleVisible; bubbleHiding is reset either way so
		// hideBubble can start another fade.
		alphaAnimator.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(final Animator animation) {
				if (bubbleAlpha == 0) {
					bubbleVisible = false;
				}

				bubbleHiding = false;
			}
		});
	}

	private void initScroller() {
		scroller = new Scroller(recyclerView.getContext(), INTERPOLATOR);
		// Milliseconds per pixel of thumb travel, used by computeScrollDuration.
		scrollFactor = ScrollUtils.calculateSpeedPerPixel(recyclerView.getContext().getResources().getDisplayMetrics());
	}

	void cancelCallbacks() {
		recyclerView.removeCallbacks(scrollRunnable);
		recyclerView.removeCallbacks(hideRunnable);
	}

	private void postScroll() {
		ViewCompat.postOnAnimation(recyclerView, scrollRunnable);
	}

	/**
	 * Advances the Scroller once per animation frame, taking its Y as the thumb offset, and
	 * reposts itself until done; it then schedules the idle hide if still visible.
	 */
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				setScrollOffset(scroller.getCurrY());
			}

			if (!scroller.isFinished()) {
				postScroll();
			} else if (state == STATE_VISIBLE) {
				scheduleHideAfterIdle();
			}
		}
	};

	@Override
	public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(canvas, parent, state);

		// Setters collect areas only between frames, so collection restarts from empty at each
		// draw.
		invalidateRect.setEmpty();

		if (this.state == STATE_HIDDEN) {
			return;
		}

		canvas.save();
		updateRects();

		// Clips to the padded area: with the thumb fully slid out, its left edge equals the clip's
		// right edge, so nothing is drawn.
		canvas.clipRect(trackRect);

		thumbDrawable.setBounds(touchBounds);
		thumbDrawable.draw(canvas);

		bubble.setBounds(bubbleRect);
		bubble.draw(canvas);

		canvas.restore();
	}

	/**
	 * Example: track 1000, thumb 100, offset 225 gives 225/900 = 0.25, or 0.75 when reversed.
	 */
	private float getPositionFraction() {
		float pos = scrollOffset / (getTrackHeight() - thumbHeight);
		if (isReversed()) {
			pos = 1 - pos;
		}
		return pos;
	}

	private Rect touchBounds = new Rect();

	public boolean interceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
		return handleTouchEvent(recyclerView, event);
	}

	/**
	 * Returns true to claim the event. It declines while hidden, disabled, during an animated
	 * thumb move or with adapter updates pending.
	 */
	public boolean handleTouchEvent(RecyclerView recyclerView, MotionEvent event) {
		if (state == STATE_HIDDEN) {
			return false;
		}

		if (!isFastScrollEnabled()) {
			return false;
		}

		if (isScrolling()) {
			return false;
		}

		if (this.recyclerView.hasPendingAdapterUpdates()) {
			return false;
		}

		float position;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// touchBounds holds the thumb rect from the last draw, so a press before the first
				// draw never hits.
				if (!isTouchOnThumb(event.getX(), event.getY())) {
					return false;
				}

				cancelHide();
				showScrollbar();
				setState(STATE_DRAGGING);
				lastTouchY = event.getY();
				float positionFraction = getPositionFraction();
				if (isBubbleEnabled()) {
					updateBubbleText(positionFraction);
					showBubble();
					expandThumb();
				}
				// Stops parent views from taking over the vertical drag.
				recyclerView.requestDisallowInterceptTouchEvent(true);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state != STATE_DRAGGING) {
					return false;
				}

				recyclerView.requestDisallowInterceptTouchEvent(false);
				setState(STATE_VISIBLE);
				// Hides after 1000ms when a drag ends, sooner than the 2500ms used after list
				// scrolling.
				scheduleHideAfterDrag();
				shrinkThumb();
				break;

			case MotionEvent.ACTION_MOVE:
				if (state != STATE_DRAGGING) {
					return false;
				}

				float delta = event.getY() - lastTouchY;
				// lastTouchY is not updated here, so small moves add up until they pass the slop.
				if (Math.abs(delta) < touchSlop) {
					return true;
				}

				// The further the finger moves away from the scrollbar, the slower the thumb follows
				float endBar = (this.recyclerView.getWidth() - this.recyclerView.getPaddingRight());
				// Example: width 1000, no right padding, finger at x=500 gives deltaX 0.5 and
				// scale (1−0.4)² = 0.36, so a 10px move shifts the thumb 3.6px. At x=950 the scale
				// stays 1.
				float deltaX = (endBar - event.getX()) / endBar;
				float scaleFactor = 1;
				float threshold = 0.1f;
				if (deltaX > threshold) {
					scaleFactor = (float) Math.pow(1 - (deltaX - threshold), 2);
				}
				setScrollPosition(scrollOffset + (delta * scaleFactor), false);
				position = getPositionFraction();

				if (isBubbleEnabled()) {
					updateBubbleText(position);
				}

				// The list follows the thumb, and the host gets the same fraction.
				metrics.scrollTo(position);
				setOffsetFraction(position);
				lastTouchY = event.getY();
				break;

			default:
				return true;
		}

		return true;
	}

	// The bubble names the row that metrics.scrollTo brings to the top for the same fraction.
	private void updateBubbleText(float fraction) {
		setBubbleText(metrics.getBubbleText(fraction));
	}

	/**
	 * Scratch rect for computing thumb or bubble bounds before and after a change.
	 */
	private Rect tempRect = new Rect();

	private Rect invalidateRect = new Rect();
	private Rect trackRect = new Rect();

	private void updateRects() {
		positionThumb(touchBounds);
		positionBubble(bubbleRect);
		updateTrackRect();
	}

	private void updateTrackRect() {
		trackRect.set(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
		              recyclerView.getPaddingLeft() + getTrackWidth(), recyclerView.getPaddingTop()
		              + getTrackHeight());
	}

	private void positionThumb(Rect rect) {
		rect.top = getThumbTop();
		rect.bottom = rect.top + thumbHeight;
		rect.left = getThumbLeft();
		rect.right = rect.left + thumbWidth;
	}

	/**
	 * Clamps the offset to the track. An animated move of more than 8dp starts a Scroller run of
	 * at least 250ms, cancels any drag and fades the bubble. During a run, the target is
	 * retargeted instead.
	 */
	private void setScrollPosition(float offset, boolean animated) {
		float prevScrollOffset = scrollOffset;
		float nextScrollOffset = Math.max(0, Math.min(offset, getTrackHeight() - thumbHeight));

		if (!isScrolling() && animated) {
			float scrollDistance = Math.abs(nextScrollOffset - prevScrollOffset);
			if (scrollDistance > MIN_SCROLL_DELTA) {
				cancelHide();
				cancelTouch();
				setState(STATE_VISIBLE);
				hideBubble();
				int currY = (int) prevScrollOffset;
				int dy = (int) (nextScrollOffset - prevScrollOffset);
				int duration = computeScrollDuration(dy);
				scroller.startScroll(0, currY, 0, dy, Math.max(250, duration));
				postScroll();
			} else {
				setScrollOffset(nextScrollOffset);
			}
		} else if (isScrolling()) {
			int currentY = scroller.getCurrY();
			int dy = (int) (nextScrollOffset - currentY);
			int duration = computeScrollDuration(dy);
			float remainingTime = scroller.getDuration() - scroller.timePassed();

			// Example: 100ms remaining and a computed 400ms extends the run by 300ms; a gap of
			// 250ms or less keeps the old end time.
			if (duration - remainingTime > 250) {
				scroller.extendDuration((int) (duration - remainingTime));
			}

			// Retargets the running animation, so scrollRunnable heads to the new offset without a
			// restart.
			scroller.setFinalY((int) nextScrollOffset);
		} else {
			setScrollOffset(nextScrollOffset);
		}
	}

	/**
	 * Only a drag in progress has list touch handling to end.
	 */
	private void cancelTouch() {
		if (state == STATE_DRAGGING) {
			sendCancelEvent();
		}
	}

	// Ends the list's own touch handling while the thumb takes over the scroll
	private void sendCancelEvent() {
		long now = SystemClock.uptimeMillis();
		MotionEvent cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
		recyclerView.onTouchEvent(cancelEvent);
		cancelEvent.recycle();
		recyclerView.requestDisallowInterceptTouchEvent(false);
	}

	private boolean isScrolling() {
		return !scroller.isFinished();
	}

	/**
	 * Rounds up, e.g. 300px at 0.5 ms/px gives 150ms.
	 */
	private int computeScrollDuration(int delta) {
		return (int) Math.ceil(Math.abs(delta) * scrollFactor);
	}

	/**
	 * Animated resync with the list, skipped while hidden or hiding.
	 */
	public void refreshPosition() {
		if (state != STATE_HIDDEN && state != STATE_HIDING) {
			updateScrollPosition(true);
		}
	}

	/**
	 * Unions the thumb rect before and after the change, so both the old and new areas are
	 * repainted.
	 */
	private void setScrollOffset(float offset) {
		positionThumb(tempRect);
		invalidateRect.union(tempRect);
		scrollOffset = offset;
		positionThumb(tempRect);
		invalidateRect.union(tempRect);
		invalidateTrack();
	}

	private void setScrollbarVisibility(float alpha) {
		positionThumb(tempRect);
		invalidateRect.union(tempRect);
		scrollbarVisibility = alpha;
		positionThumb(tempRect);
		invalidateRect.union(tempRect);
		invalidateTrack();
	}

	private void invalidateTrack() {
		recyclerView.invalidate(invalidateRect);
	}

	private boolean isTouchOnThumb(float x, float y) {
		return touchBounds.contains((int) x, (int) y);
	}

	/**
	 * At visibility 0 the right edge is width − paddingRight; at 0.5 the thumb sits half a width
	 * further right.
	 */
	private int getThumbLeft() {
		return recyclerView.getWidth() - thumbWidth
		       - recyclerView.getPaddingRight() + (int)(scrollbarVisibility * thumbWidth);
	}

	private int getThumbTop() {
		return (int) (scrollOffset + recyclerView.getPaddingTop());
	}

	private int getTrackHeight() {
		return recyclerView.getHeight() - recyclerView.getPaddingTop()
		       - recyclerView.getPaddingBottom();
	}

	private int getTrackWidth() {
		return recyclerView.getWidth() - recyclerView.getPaddingLeft()
		       - recyclerView.getPaddingRight();
	}

	public float getOffsetFraction() {
		return offsetFraction;
	}

	public int getState() {
		return state;
	}

	private void setState(int state) {
		if (this.state == state) {
			return;
		}

		this.state = state;
		notifyStateChanged();
		updateThumbState();
	}

	private void updateThumbState() {
		int[] state = this.state == STATE_DRAGGING ? STATE_PRESSED_STATE_SET : EMPTY_STATE_SET;
		if (thumbDrawable != null && thumbDrawable.isStateful()) {
			thumbDrawable.setState(state);
		}
	}

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			hideBubble();

			if (!fadeOutBlocked) {
				hideScrollbar();
			}
		}
	};

	private void scheduleHideAfterIdle() {
		scheduleHide(STATE_HIDE_DELAY_AFTER_IDLE);
	}

	private void scheduleHideAfterDrag() {
		scheduleHide(STATE_HIDE_DELAY_AFTER_DRAG);
	}

	private void scheduleHide(final int delay) {
		cancelHide();
		recyclerView.postDelayed(hideRunnable, delay);
	}

	private void cancelHide() {
		recyclerView.removeCallbacks(hideRunnable);
	}

	private boolean isFastScrollEnabled() {
		return metrics.isEnabled();
	}

	private boolean isReversed() {
		return metrics.isReversed();
	}

	private boolean isBubbleEnabled() {
		return metrics.isBubbleEnabled();
	}

	/**
	 * Example: offset 300 of range 1200 gives 0.25; with track 1000 and thumb 100 the offset is
	 * 225, or 675 when reversed. The host receives the unreversed 0.25.
	 */
	private void updateScrollPosition(boolean animated) {
		float fraction = (float) metrics.getScrollOffset() / metrics.getScrollRange();
		float pos = fraction;
		if (isReversed()) {
			pos = 1 - pos;
		}

		float targetOffset = pos * (getTrackHeight() - thumbHeight);
		setScrollPosition(targetOffset, animated);
		setOffsetFraction(fraction);
	}

	private Rect bubbleRect = new Rect();
	private float bubbleOffset = WIDE_WIDTH;

	/**
	 * The right edge sits bubbleOffset left of the thumb, and the width scales with alpha.
	 * Example: thumb left 900, offset 40, width 200, alpha 0.5 gives left 760 and right 860.
	 */
	private void positionBubble(Rect r) {
		int left = (int) (touchBounds.left - bubbleOffset - bubble.getIntrinsicWidth() * bubbleAlpha);
		int top = touchBounds.centerY() - bubble.getIntrinsicHeight() / 2;
		r.set(left, top, (int) (touchBounds.left - bubbleOffset),
		      top + bubble.getIntrinsicHeight());
	}

	private void setBubbleText(String text) {
		// The text may use the track width minus the thumb and the wide gap.
		float textWidthBounds = getTrackWidth() - thumbWidth - WIDE_WIDTH;
		String ellipsized = bubble.ellipsize(textWidthBounds, text);
		bubble.setText(ellipsized);
	}

	private boolean bubbleHiding;

	/**
	 * The bubbleHiding flag stops repeated scroll events from restarting the fade each time.
	 */
	private void hideBubble() {
		if (bubbleVisible && !bubbleHiding) {
			bubbleHiding = true;
			alphaAnimator.setFloatValues(bubbleAlpha, 0);
			alphaAnimator.setDuration(150);
			alphaAnimator.start();
		}
	}

	private void showBubble() {
		bubbleVisible = true;
		bubbleHiding = false;
		alphaAnimator.setFloatValues(bubbleAlpha, 1);
		alphaAnimator.setDuration(100);
		alphaAnimator.start();
	}

	private void expandThumb() {
		widthAnimator.setDuration(200);
		widthAnimator.setFloatValues(bubbleOffset, WIDE_WIDTH);
		widthAnimator.start();
	}

	/**
	 * Narrows the gap only when a bubble is showing; expandThumb widens it again from the current
	 * value.
	 */
	private void shrinkThumb(){
		if (!bubbleVisible) {
			return;
		}

		widthAnimator.setDuration(200);
		widthAnimator.setFloatValues(bubbleOffset, NARROW_WIDTH);
		widthAnimator.start();
	}

	private void setBubbleOffset(float offset) {
		positionBubble(tempRect);
		invalidateRect.union(tempRect);
		bubbleOffset = offset;
		positionBubble(tempRect);
		invalidateRect.union(tempRect);
		invalidateTrack();
	}

	/**
	 * Invalidates the bubble rect from the last draw, since alpha changes its width.
	 */
	private void setBubbleAlpha(float alpha) {
		bubbleAlpha = alpha;
		bubble.setAlpha((int) (255f * alpha));
		invalidateRect.union(bubbleRect);
		invalidateTrack();
	}

	/**
	 * Vertical list scrolls reposition the thumb without animation. Drags are skipped because the
	 * drag itself drives scrolling through metrics.scrollTo.
	 */
	public void onScrolled(int dx, int dy) {
		if (dy == 0) {
			return;
		}

		if (state == STATE_DRAGGING) {
			return;
		}

		if (!isFastScrollEnabled()) {
			return;
		}

		updateScrollPosition(false);
		showScrollbar();
		hideBubble();
		scheduleHideAfterIdle();
	}

	private void notifyStateChanged() {
		metrics.onStateChanged(state);
		host.onStateChanged(state);
	}

	private void setOffsetFraction(float offsetFraction) {
		this.offsetFraction = offsetFraction;
		host.onOffsetFractionChanged(offsetFraction);
	}

	/**
	 * Acts only from hidden or hiding; it marks the bar visible first, then slides it back to 0.
	 */
	private void showScrollbar() {
		if (state != STATE_HIDING && state != STATE_HIDDEN) {
			return;
		}

		setState(STATE_VISIBLE);
		visibilityAnimator.setFloatValues(scrollbarVisibility, 0);
		visibilityAnimator.setDuration(SCROLLBAR_VISIBILITY_SHOW_DURATION);
		visibilityAnimator.start();
	}

	private void hideScrollbar() {
		if (state != STATE_VISIBLE) {
			return;
		}

		setState(STATE_HIDING);
		visibilityAnimator.setFloatValues(scrollbarVisibility, 1);
		visibilityAnimator.setDuration(SCROLLBAR_VISIBILITY_HIDE_DURATION);
		visibilityAnimator.start();
	}

	private static final int SCROLLBAR_VISIBILITY_SHOW_DURATION = 100;
	private static final int SCROLLBAR_VISIBILITY_HIDE_DURATION = 150;
	/**
	 * State flow: hidden → visible (shown) → dragging (press) → visible → hiding → hidden.
	 */
	public static final int STATE_HIDDEN = 0;
	public static final int STATE_VISIBLE = 1;
	public static final int STATE_DRAGGING = 3;
	/**
	 * Delays in ms before hideRunnable runs.
	 */
	private static final int STATE_HIDE_DELAY_AFTER_IDLE = 2500;
	private static final int STATE_HIDE_DELAY_AFTER_DRAG = 1000;
	private static final int STATE_HIDING = 2;
}
