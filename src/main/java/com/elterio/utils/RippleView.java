package com.elterio.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that draws a ripple over its children, growing from the point of a tap or from
 * the point given to animateRipple, and tells its OnRippleCompleteListener when the ripple ends.
 * Touches still go to the children as usual; a tap starts a ripple only while the view is
 * enabled.
 */
public class RippleView extends RelativeLayout {

	public interface OnRippleCompleteListener {
		void onComplete(RippleView rippleView);
	}

	private static final int DURATION = 400;
	/* Grey, drawn at up to this alpha and fading out as the ripple grows */
	private static final int RIPPLE_COLOR = Color.rgb(0x80, 0x80, 0x80);
	private static final int RIPPLE_ALPHA = 0x60;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int touchSlop;
	private OnRippleCompleteListener onRippleCompleteListener;
	private ValueAnimator animator;
	private float rippleX, rippleY, maxRadius;
	/* 0 to 1 while a ripple runs */
	private float progress;
	private float downX, downY;
	private boolean tapping;

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(RIPPLE_COLOR);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		onRippleCompleteListener = listener;
	}

	/**
	 * Starts a ripple from x, y (in this view's coordinates). A ripple already running is
	 * stopped, without calling the listener for it.
	 */
	public void animateRipple(int x, int y) {
		if (animator != null) {
			animator.cancel();
		}
		rippleX = x;
		rippleY = y;
		float dx = Math.max(x, getWidth() - x);
		float dy = Math.max(y, getHeight() - y);
		maxRadius = (float) Math.sqrt(dx * dx + dy * dy);

		final ValueAnimator ripple = ValueAnimator.ofFloat(0f, 1f);
		ripple.setDuration(DURATION);
		ripple.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		ripple.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (animator == ripple) {
					animator = null;
					invalidate();
				}
				if (!cancelled && onRippleCompleteListener != null) {
					onRippleCompleteListener.onComplete(RippleView.this);
				}
			}
		});
		animator = ripple;
		progress = 0f;
		ripple.start();
	}

	/**
	 * Watches every touch on its way to the children: a tap (down and up without moving) inside
	 * this view starts a ripple at the point lifted.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				tapping = isEnabled();
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
					tapping = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tapping && isEnabled() && event.getX() >= 0 && event.getX() <= getWidth()
						&& event.getY() >= 0 && event.getY() <= getHeight()) {
					animateRipple((int) event.getX(), (int) event.getY());
				}
				tapping = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				tapping = false;
				break;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Reached only when no child took the touch: taking it here (while enabled) lets this view
	 * see the rest of the tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event) || isEnabled();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (animator != null) {
			paint.setAlpha((int) (RIPPLE_ALPHA * (1f - progress)));
			canvas.drawCircle(rippleX, rippleY, maxRadius * progress, paint);
		}
	}
}
