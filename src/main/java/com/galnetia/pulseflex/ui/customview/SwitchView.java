/*
 * Toggle switch built from a LinearLayout whose single child is a knob image; gravity puts the
 * knob left or right, and the background turns green when open and white when closed. A tap, or a
 * drag of more than 5 px toward the other side, toggles it at most once per gesture and not while
 * an animation runs. changeStatus flips open, tells the listener and slides the knob;
 * setSwitchStatus and setSwitchStatusWithAnim change the state without notifying.
 */
package com.galnetia.pulseflex.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galnetia.pulseflex.R;

public class SwitchView extends LinearLayout {
	private ImageView maskImage;
	private boolean open;
	private float x;
	/**
	 * False while the knob animation runs; changeStatus ignores touches until onAnimationEnd sets
	 * it back.
	 */
	private boolean isAninFinish = true;
	/**
	 * Set by the first toggle of a gesture and cleared on UP or CANCEL, so one drag cannot flip
	 * the switch back and forth.
	 */
	private boolean isChangedByTouch = false;
	private OnSwitchChangeListener switchChangeListener;
	private boolean enabled = true;

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setBackgroundResource(R.drawable.switch_button_bg_white);
		maskImage = new ImageView(getContext());
		maskImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		maskImage.setImageResource(R.drawable.switch_button_circle);
		addView(maskImage);
	}

	/** 获取开关状态 */
	public boolean getSwitchStatus() {
		return open;
	}

	/**
	 * 不带动画设置开关状态
	 */
	public void setSwitchStatus(boolean open) {
		this.open = open;
		if (open) {
			setBackgroundResource(R.drawable.switch_button_bg_green);
			setGravity(Gravity.RIGHT);
		} else {
			setBackgroundResource(R.drawable.switch_button_bg_white);
			setGravity(Gravity.LEFT);
		}
	}

	/**
	 * 带动画设置开关状态
	 */
	public void setSwitchStatusWithAnim(boolean open) {
		this.open = open;
		isAninFinish = false;
		changeOpenStatusWithAnim(this.open);
	}

	public void setSwitchViewEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled, the default LinearLayout handling applies and the state never changes.
		if (!enabled) {
			return super.onTouchEvent(event);
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// A rightward drag counts only when closed and a leftward one only when open: from x
			// 10, a move to 16 opens a closed switch.
			if (event.getX() - x > 5 && open == false) {
				changeStatus();
			} else if (event.getX() - x < -5 && open == true) {
				changeStatus();
			}
			break;
		case MotionEvent.ACTION_UP:
			// An UP within 5 px of the DOWN point is a tap, for example 10 to 12. If a drag in the
			// same gesture already toggled, isChangedByTouch is still set, so changeStatus
			// returns.
			if (Math.abs(event.getX() - x) <= 5) {
				changeStatus();
			}
			isChangedByTouch = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			isChangedByTouch = false;
			break;
		default:
			break;
		}
		return true;
	}

	/** 改变开关状态 */
	private void changeStatus() {
		if (!isAninFinish || isChangedByTouch) {
			return;
		}
		isChangedByTouch = true;
		open = open == true ? false : true;
		isAninFinish = false;
			//状态改变事件
		if(switchChangeListener != null) {
			switchChangeListener.onSwitchChanged(open);
		}
			changeOpenStatusWithAnim(open);
	}

	/** 带动画开关时修改现实状态 */
	private void changeOpenStatusWithAnim(boolean open) {
		if (open) {
			// The knob moves by the free width: a 100 px switch with a 40 px knob slides 60 px
			// right, and the closing branch uses -60.
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
					getWidth() - maskImage.getWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The animation only moves the drawing, so after it is cleared the gravity
					// change puts the knob at its final side in the layout.
					maskImage.clearAnimation();
					setGravity(Gravity.RIGHT);
					isAninFinish = true;
					setBackgroundResource(R.drawable.switch_button_bg_green);
				}
			});
			maskImage.startAnimation(animation);
		} else {
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE,
					maskImage.getWidth() - getWidth(), Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
			animation.setDuration(300);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					maskImage.clearAnimation();
					setGravity(Gravity.LEFT);
					setBackgroundResource(R.drawable.switch_button_bg_white);
					isAninFinish = true;
				}
			});
			maskImage.startAnimation(animation);
		}
	}

	/**
	 * 开关状态改变监听
	 */
	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean open);
	}

	public OnSwitchChangeListener getSwitchChangeListener() {
		return switchChangeListener;
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener onSwitchChangeListener) {
		this.switchChangeListener = onSwitchChangeListener;
	}
}
