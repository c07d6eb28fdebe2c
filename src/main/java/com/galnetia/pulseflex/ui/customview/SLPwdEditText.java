/*
 * EditText with a tappable eye icon at its right edge that switches the text between masked and
 * visible password input. Every constructor ends in init, which keeps any left drawable and starts
 * with the gray eye. A finger lifted over the right drawable calls showOrHidePwd, which flips
 * isShowed, swaps the icon and the input type, and moves the cursor to the end.
 */
package com.galnetia.pulseflex.ui.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galnetia.pulseflex.R;

public class SLPwdEditText extends EditText {
	private static final String TAG = SLPwdEditText.class.getSimpleName();
	private boolean isShowed = false;
	private Drawable mShowPwdBtn;
	private Drawable mHidePwdBtn;
	private Drawable mLeftDrawable;

	public SLPwdEditText(Context context) {
		this(context, null);
	}

	public SLPwdEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public SLPwdEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mLeftDrawable = getCompoundDrawables()[0];
		// setCompoundDrawables draws each drawable within its own bounds, so each one gets its
		// intrinsic size first or it would not show.
		if (mLeftDrawable != null)
			mLeftDrawable.setBounds(0, 0, mLeftDrawable.getIntrinsicWidth(), mLeftDrawable.getIntrinsicHeight());
		mShowPwdBtn = getResources().getDrawable(R.drawable.eye_red);
		mHidePwdBtn = getResources().getDrawable(R.drawable.eye_gray);
		mShowPwdBtn.setBounds(0, 0, mShowPwdBtn.getIntrinsicWidth(),mShowPwdBtn.getIntrinsicHeight());
		mHidePwdBtn.setBounds(0, 0, mHidePwdBtn.getIntrinsicWidth(), mHidePwdBtn.getIntrinsicHeight());
		setRightCompoundDrawable(mHidePwdBtn);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Drawable drawable = getCompoundDrawables()[2];
			if (drawable != null) {
				// The hit area runs from the left edge of the right drawable (width minus total
				// right padding) to the inner edge of the plain right padding; the event still
				// goes to super so normal editing keeps working.
				if (event.getX() > getWidth() - getTotalPaddingRight()
						&& event.getX() < getWidth() - getPaddingRight()) {
					this.showOrHidePwd();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置EditText右边图片drawable
	 */
	private void setRightCompoundDrawable(Drawable RightDrawable) {
		if (mLeftDrawable != null)
			setCompoundDrawables(mLeftDrawable, null, RightDrawable, null);
		else
			setCompoundDrawables(null, null, RightDrawable, null);
	}
	
	/** 切换密码显示与隐藏 */
	private void showOrHidePwd() {
		if (isShowed) {
			isShowed = false;
			setRightCompoundDrawable(mShowPwdBtn);
			setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			isShowed = true;
			setRightCompoundDrawable(mHidePwdBtn);
			setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Changing the input type can move the cursor, so it is put back after the last character.
		this.setSelection(this.getText().toString().length());
	}
}
