/*
 * Holds the options a screen returns from getTitleBarConfig for its title bar: which parts show
 * (the bar, left and right buttons, centre text, left and right text, the LL text and a custom
 * right view), the texts, and the button background resources. Each setter stores one value and
 * returns this, so calls can be chained as SLVersionPresentActivity does. All flags start false,
 * texts start as the literal "NULL", and the buttons default to R.drawable.sidebar and
 * R.drawable.refresh_white, so a screen sets only what differs.
 */
package com.galnetia.pulseflex.ui.activity;

import android.view.View;

import com.galnetia.pulseflex.R;

public class SLTitleBarConfig {
	
	/**
	 * Passed to onTitleBarBtnClick: SLThirdPartyLoginActivity acts only on LEFT_BTN_CLICKED, while
	 * SLVersionPresentActivity finishes on any value.
	 */
	public static enum TitleBtnClickState {
		LEFT_BTN_CLICKED, RIGHT_BTN_CLICKED, LEFT_TXT_CLICKED, RIGHT_TXT_CLICKED
	};

	private boolean isShowTitleBar = false;// define if to show the titlebar
	private boolean isShowLeftBtnInTitleBar = false;// define if to show left
													// button in title bar
	private boolean isShowRightBtnInTitleBar = false;// define if to show the
														// right button in title
														// bar
	private boolean isShowTextInTitleBar = false;// define if to show the text
													// in title bar
	private CharSequence txtOnTitleBar = "NULL";// define the text on title bar
	private int leftBtnInTitleBarBkgResId = R.drawable.sidebar; // define
																// background
																// resource for
																// left button
																// in title bar
	private int rightBtnInTitleBarBkgResId = R.drawable.refresh_white; // define
																		// background
																		// resource
																		// for
																		// right
																		// button
																		// in
																		// title
																		// bar
	private boolean isShowLeftTxtInTitleBar = false;
	private boolean isShowRightTxtInTitleBar = false;
	
	private boolean isShowRightViewInTitleBar = false;
	
	/**
	 * The side texts share the same "NULL" string default as the centre text.
	 */
	private CharSequence txtOnTitleBarLeft = "NULL";
	private CharSequence txtOnTitleBarRight = "NULL";
	
	private boolean isShowLLTextInTitleBar = false;
	
	/**
	 * No default, so it is null until setRightView; whether it shows is held separately in
	 * isShowRightViewInTitleBar.
	 */
	private View rightView;
	
	public boolean isShowLeftTxtInTitleBar() {
		return isShowLeftTxtInTitleBar;
	}

	/**
	 * Like every setter here, it returns this, so a config can be built in one chained expression.
	 */
	public SLTitleBarConfig setShowLeftTxtInTitleBar(
			boolean isShowLeftTxtInTitleBar) {
		 this.isShowLeftTxtInTitleBar = isShowLeftTxtInTitleBar;
		 return this;
	}

	public boolean isShowRightTxtInTitleBar() {
		return isShowRightTxtInTitleBar;
	}

	public SLTitleBarConfig setShowRightTxtInTitleBar(
			boolean isShowRightTxtInTitleBar) {
		 this.isShowRightTxtInTitleBar = isShowRightTxtInTitleBar;
		 return this;
	}

	public CharSequence getTxtOnTitleBarLeft() {
		return txtOnTitleBarLeft;
	}

	public SLTitleBarConfig setTxtOnTitleBarLeft(CharSequence txtOnTitleBarLeft) {
		this.txtOnTitleBarLeft = txtOnTitleBarLeft;
		return this;
	}

	public CharSequence getTxtOnTitleBarRight() {
		return txtOnTitleBarRight;
	}

	public SLTitleBarConfig setTxtOnTitleBarRight(
			CharSequence txtOnTitleBarRight) {
		this.txtOnTitleBarRight = txtOnTitleBarRight;
		return this;
	}

	public void refreshTitle() {
	}

	public boolean isShowTitleBar() {
		return isShowTitleBar;
	}

	public SLTitleBarConfig setShowTitleBar(boolean isShowTitleBar) {
		this.isShowTitleBar = isShowTitleBar;
		return this;
	}

	public boolean isShowLeftBtnInTitleBar() {
		return isShowLeftBtnInTitleBar;
	}

	public SLTitleBarConfig setShowLeftBtnInTitleBar(
			boolean isShowLeftBtnInTitleBar) {
		this.isShowLeftBtnInTitleBar = isShowLeftBtnInTitleBar;
		return this;
	}

	public boolean isShowRightBtnInTitleBar() {
		return isShowRightBtnInTitleBar;
	}

	public SLTitleBarConfig setShowRightBtnInTitleBar(
			boolean isShowRightBtnInTitleBar) {
		this.isShowRightBtnInTitleBar = isShowRightBtnInTitleBar;
		return this;
	}

	public boolean isShowTextInTitleBar() {
		return isShowTextInTitleBar;
	}

	public SLTitleBarConfig setShowTextInTitleBar(boolean isShowTextInTitleBar) {
		this.isShowTextInTitleBar = isShowTextInTitleBar;
		return this;
	}

	public CharSequence getTxtOnTitleBar() {
		return txtOnTitleBar;
	}

	public SLTitleBarConfig setTxtOnTitleBar(CharSequence txtOnTitleBar) {
		this.txtOnTitleBar = txtOnTitleBar;
		return this;
	}

	public int getLeftBtnInTitleBarBkgResId() {
		return leftBtnInTitleBarBkgResId;
	}

	public SLTitleBarConfig setLeftBtnInTitleBarBkgResId(
			int leftBtnInTitleBarBkgResId) {
		this.leftBtnInTitleBarBkgResId = leftBtnInTitleBarBkgResId;
		return this;
	}

	public int getRightBtnInTitleBarBkgResId() {
		return rightBtnInTitleBarBkgResId;
	}

	public SLTitleBarConfig setRightBtnInTitleBarBkgResId(
			int rightBtnInTitleBarBkgResId) {
		this.rightBtnInTitleBarBkgResId = rightBtnInTitleBarBkgResId;
		return this;
	}

	
	
	/**
	 * Each flag is stored on its own; nothing in this class enforces combinations such as a title
	 * bar being shown before its parts.
	 */
	public  SLTitleBarConfig setShowLLTextInTitleBar(boolean isShow){
		this.isShowLLTextInTitleBar = isShow;
		return this;
	}
	
	public boolean isShowLLTextInTitleBar(){
		return this.isShowLLTextInTitleBar;
	}
	
	
	
	public SLTitleBarConfig setShowRightViewInTitleBar(boolean isShow) {
		this.isShowRightViewInTitleBar = isShow;
		return this;
	}
	
	
	public boolean isShowRightViewInTitleBar() {
		return this.isShowRightViewInTitleBar;
	}
	
	
	public SLTitleBarConfig setRightView(View rightView) {
		this.rightView = rightView;
		return this;
	}
	/**
	 * Returns the view stored by setRightView, or null if it was never set.
	 */
	public View getRigthView() {
		return this.rightView;
	}
	
}
