// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), written for this
// project because no registry the build reaches serves that library. It keeps only the members
// the app calls: its XML children are the content, and the menu set by setMenu(int) lies behind
// them and is uncovered by sliding the content to the right.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the content (the children declared in XML) above a menu inflated by setMenu(int). While
 * the menu shows, the content is moved right so that only mBehindOffset pixels of it stay in view.
 */
public class SlidingMenu extends FrameLayout {

	/** A horizontal swipe anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Swiping on the content does not open the menu. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int SLIDE_DURATION = 250;

	private View mMenu;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private boolean mMenuShowing;
	/** How far the content is moved right, from 0 (closed) to the menu width (open). */
	private float mOffset;
	private ValueAnimator mAnimator;
	private OnClosedListener mOnClosedListener;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFadePaint.setColor(Color.BLACK);
	}

	/**
	 * Inflates the menu layout and puts it behind the content.
	 */
	public void setMenu(int res) {
		mMenu = LayoutInflater.from(getContext()).inflate(res, this, false);
		mMenu.setVisibility(View.INVISIBLE);
		addView(mMenu, 0);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getDrawable(resId);
		invalidate();
	}

	/**
	 * @param resId dimension of the content part that stays in view while the menu shows
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/**
	 * @param degree how dark the menu is drawn while it is still covered, from 0 to 1
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mOnClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	/**
	 * Opens the menu when the content shows, and closes it otherwise.
	 */
	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Slides the content back over the menu; the closed listener runs when it arrives.
	 */
	public void showContent() {
		mMenuShowing = false;
		slideTo(0);
	}

	private void showMenu() {
		mMenuShowing = true;
		slideTo(getMenuWidth());
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(final float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Before the first layout there is nothing to animate.
		if (getWidth() == 0 || mOffset == target) {
			boolean moved = mOffset != target;
			setOffset(target);
			if (moved && target == 0) {
				notifyClosed();
			}
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(SLIDE_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
				if (!mCanceled && target == 0) {
					notifyClosed();
				}
			}
		});
		mAnimator.start();
	}

	private void notifyClosed() {
		if (mOnClosedListener != null) {
			mOnClosedListener.onClosed();
		}
	}

	/**
	 * Moves every content child right by offset; the menu is shown only while uncovered.
	 */
	private void setOffset(float offset) {
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mMenu) {
				child.setTranslationX(offset);
			}
		}
		if (mMenu != null) {
			mMenu.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu leaves mBehindOffset pixels for the content at the right.
		if (mMenu != null) {
			mMenu.measure(
					MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - mBehindOffset), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// An open menu follows a change of width.
		if (mMenuShowing && mAnimator == null && !mDragging) {
			setOffset(getMenuWidth());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset <= 0) {
			return;
		}
		// The uncovered menu is darkened the less of it shows, and the content casts its shadow
		// on it.
		int menuWidth = getMenuWidth();
		if (mFadeDegree > 0 && menuWidth > 0) {
			float covered = 1 - Math.min(1, mOffset / menuWidth);
			mFadePaint.setAlpha((int) (mFadeDegree * covered * 255));
			canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds((int) mOffset - mShadowWidth, 0, (int) mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * The content can be dragged when the menu shows, or to open it in TOUCHMODE_FULLSCREEN.
	 */
	private boolean canDrag() {
		return mMenu != null && (mMenuShowing || mTouchModeAbove == TOUCHMODE_FULLSCREEN);
	}

	/**
	 * Starts a drag once the finger has moved farther sideways than the touch slop, in a
	 * direction that can move the content.
	 */
	private boolean startDragIfMoved(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (canDrag() && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
				&& (mMenuShowing || dx > 0)) {
			mDragging = true;
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mDragging = false;
			// While the menu shows, the visible strip of content belongs to this view: a tap
			// there closes the menu.
			return mMenuShowing && mDownX >= mOffset;
		case MotionEvent.ACTION_MOVE:
			boolean dragging = startDragIfMoved(ev);
			mLastX = ev.getX();
			return dragging;
		default:
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastX = mDownX;
			mDragging = false;
			return canDrag();
		case MotionEvent.ACTION_MOVE:
			if (mDragging || startDragIfMoved(ev)) {
				float offset = mOffset + ev.getX() - mLastX;
				setOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// A drag that ends past half way opens the menu; otherwise it closes.
				if (mOffset > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing && ev.getX() >= mOffset) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}

	public interface OnClosedListener {
		/**
		 * Called when the content has slid back over the menu.
		 */
		void onClosed();
	}
}
