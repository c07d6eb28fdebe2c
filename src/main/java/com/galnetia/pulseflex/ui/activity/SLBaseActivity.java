/*
 * Builds the shared screen frame for PulseFlex activities: a title bar from the inflated base
 * layout, with the subclass's own view inserted below it. The inherited init, initLayout, loadData
 * and refreshView hooks forward to abstract methods that each subclass implements. initLayout must
 * run before any method that touches the title bar views, because initBaseActivity is the only
 * place those fields are assigned. Clicks on the title bar buttons and side texts come back
 * through onTitleBarBtnClick. A loading dialog and a confirm/cancel dialog are each created on
 * first use and reused after that.
 */
package com.galnetia.pulseflex.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnetia.common.ui.activity.GalnetiaBaseActivity;
import com.galnetia.common.utils.LogUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.ui.dialog.SLConfirmCancleDialog;
import com.galnetia.pulseflex.ui.dialog.SLLoadingProgressDialog;

public abstract class SLBaseActivity extends GalnetiaBaseActivity implements SLConfirmCancleDialog.DialogConfirmCancleListener {

	/**
	 * Set by initTitleBarConfig during initLayout and stays null until then;
	 * getCurrentTitleBarConfig returns it as is.
	 */
	private SLTitleBarConfig mTitleBarConfig;
	/**
	 * Created on the first showProgressDialog call and reused after that; protected so subclasses
	 * can reach it directly.
	 */
	protected SLLoadingProgressDialog mProgressDilag;
	private SLConfirmCancleDialog mDialogConfirmOrCancle;
	private ViewGroup mRootView;
	private ViewGroup mTitleBar;
	private ImageButton mBtnLeftInTitleBar;
	private ImageButton mBtnRightInTitleBar;
	private FrameLayout mViewInTitleBarRight;
	private TextView mTxtInTitleBar;// 中间的内容配置有左右两个可单独设置是否显示
	private TextView mTxtInTitleBarLeft;
	private TextView mTxtInTitleBarRight;

	/**
	 * Works only after initLayout has built the title bar, since mTxtInTitleBar is null until
	 * then.
	 */
	protected final void refreshTitle(String title){
		mTxtInTitleBar.setText(title);
	}
	@Override
	protected void init() {
		onInit();
	}

	@Override
	protected void initLayout() {
		// Builds the whole content view, so the title bar accessors and dialogs that use it depend
		// on this having run.
		initBaseActivity();
	}

	@Override
	protected void loadData() {
		onLoadData();
	}

	@Override
	protected void refreshView() {
		onRefreshView();
	}

	/**
	 * 初始化内容
	 */
	protected abstract void onInit();

	/**
	 * 加载数据
	 */
	protected abstract void onLoadData();

	/**
	 * 刷新UI
	 */
	protected abstract void onRefreshView();

	/**
	 * 返回顶部TitleBar的配置
	 * 
	 * @return TitleBar的配置文件
	 */
	protected abstract SLTitleBarConfig getTitleBarConfig();

	/**
	 * 顶部TitleBar上按钮的事件监听
	 * 
	 * @param view
	 *            被点击的控件
	 * @param clickState
	 *            被点击的是哪个按钮或文字
	 */
	protected abstract void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState clickState);

	/**
	 * 创建子Activity的UI
	 * 
	 * @param inflater
	 *            创建View的Inflater
	 * @return SubActivity的View
	 */
	protected abstract View onCreateSubActivityView(LayoutInflater inflater);

	/**
	 * 初始化SLBaseActivity
	 */
	private void initBaseActivity() {
		// The subclass view is later inserted at child index 1 of this root, so it always sits
		// right after the root's first child.
		mRootView = (ViewGroup) inflate(R.layout.activity_base);
		mTitleBar = (ViewGroup) mRootView.findViewById(R.id.activityBase_titleBar);
		mBtnLeftInTitleBar = (ImageButton) mRootView.findViewById(R.id.titleBar_btnLeft);
		mBtnRightInTitleBar = (ImageButton) mRootView.findViewById(R.id.titleBar_btnRight);
		mTxtInTitleBar = (TextView) mRootView.findViewById(R.id.titleBar_txtCenterInTitleBar);
		mTxtInTitleBarLeft = (TextView) mRootView.findViewById(R.id.titleBar_txtLeft);
		mTxtInTitleBarRight = (TextView) mRootView.findViewById(R.id.titleBar_txtRight);
		mViewInTitleBarRight = (FrameLayout) mRootView.findViewById(R.id.titleBar_viewRight);

		// 获取Config配置
		final SLTitleBarConfig titleBarConfig = initTitleBarConfig();

		// 创建SubActivity视图
		final View subActivityView = initSubActivityView();

		// Both the config and the subclass view are fetched above, before any logging or view
		// setup, so a null from either aborts the layout with a RuntimeException.
		String tag = this.getClass().getName();
		LogUtils.d("=============== startInitializeActivity----->" + tag + " =============");

		// Config获取
		final boolean isShowTitleBar = titleBarConfig.isShowTitleBar();
		final boolean isShowLeftBtnInTitleBar = titleBarConfig.isShowLeftBtnInTitleBar();
		final boolean isShowRightBtnInTitleBar = titleBarConfig.isShowRightBtnInTitleBar();
		final boolean isShowTextInTitleBar = titleBarConfig.isShowTextInTitleBar();
		final boolean isShowLeftTxtInTitleBar = titleBarConfig.isShowLeftTxtInTitleBar();
		final boolean isShowRightTxtInTitleBar = titleBarConfig.isShowRightTxtInTitleBar();
		final boolean isShowRightViewInTitleBar = titleBarConfig.isShowRightViewInTitleBar();
		final CharSequence txtOnTitleBar = titleBarConfig.getTxtOnTitleBar();
		final CharSequence txtOnTitleBarLeft = titleBarConfig.getTxtOnTitleBarLeft();
		final CharSequence txtOnTitleBarRight = titleBarConfig.getTxtOnTitleBarRight();
		final int leftBtnInTitleBarBkgResId = titleBarConfig.getLeftBtnInTitleBarBkgResId();
		final int rightBtnInTitleBarBkgResId = titleBarConfig.getRightBtnInTitleBarBkgResId();
		final View rightView = titleBarConfig.getRigthView();

		LogUtils.d("--------------- isShowTitleBar: " + isShowTitleBar + " ---------------");
		LogUtils.d("--------------- isShowLeftBtnInTitleBar: " + isShowLeftBtnInTitleBar + " ---------------");
		LogUtils.d("--------------- isShowRightBtnInTitleBar: " + isShowRightBtnInTitleBar + " ---------------");
		LogUtils.d("--------------- isShowTextInTitleBar: " + isShowTextInTitleBar + " ---------------");
		LogUtils.d("--------------- txtOnTitleBar: " + txtOnTitleBar + " ---------------");
		LogUtils.d("--------------- leftBtnInTitleBarBkgResId: " + leftBtnInTitleBarBkgResId + " ---------------");
		LogUtils.d("--------------- rightBtnInTitleBarBkgResId: " + rightBtnInTitleBarBkgResId + " ---------------");
		LogUtils.d("--------------- subActivityView: " + subActivityView + " ---------------");

		// 处理开始
		mTitleBar.setVisibility(isShowTitleBar ? View.VISIBLE : View.GONE);

		// titleBar中的按钮只能Invisible
		mBtnLeftInTitleBar.setVisibility(isShowLeftBtnInTitleBar ? View.VISIBLE : View.INVISIBLE);
		// As with the left button, INVISIBLE rather than GONE keeps each button's space in the
		// bar, so the other items do not shift when a button is hidden.
		mBtnRightInTitleBar.setVisibility(isShowRightBtnInTitleBar ? View.VISIBLE : View.INVISIBLE);

		// The texts and the right container use GONE instead, so a hidden one gives up its space.
		mTxtInTitleBar.setVisibility(isShowTextInTitleBar ? View.VISIBLE : View.GONE);
		mTxtInTitleBarLeft.setVisibility(isShowLeftTxtInTitleBar ? View.VISIBLE : View.GONE);
		mTxtInTitleBarRight.setVisibility(isShowRightTxtInTitleBar ? View.VISIBLE : View.GONE);

		mViewInTitleBarRight.setVisibility(isShowRightViewInTitleBar ? View.VISIBLE : View.GONE);

		// 设置内容
		mTxtInTitleBar.setText(txtOnTitleBar);
		mTxtInTitleBarLeft.setText(txtOnTitleBarLeft);
		mTxtInTitleBarRight.setText(txtOnTitleBarRight);

		mBtnLeftInTitleBar.setImageResource(leftBtnInTitleBarBkgResId);
		mBtnRightInTitleBar.setImageResource(rightBtnInTitleBarBkgResId);

		// 设置右边的View
		if (rightView != null) {
			// Adding the view and showing its container are separate settings: a view supplied
			// with isShowRightViewInTitleBar false is attached but stays hidden.
			mViewInTitleBarRight.addView(rightView);
		}

		// 设置事件监听,左,右及左右内容
		mBtnLeftInTitleBar.setOnClickListener(new View.OnClickListener() {

			// Each of the four listeners passes the clicked view and its own TitleBtnClickState to
			// onTitleBarBtnClick; the centre title text gets no listener.
			@Override
			public void onClick(View v) {
				onTitleBarBtnClick(v, SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED);
			}
		});

		mBtnRightInTitleBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleBarBtnClick(v, SLTitleBarConfig.TitleBtnClickState.RIGHT_BTN_CLICKED);
			}
		});

		mTxtInTitleBarLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleBarBtnClick(v, SLTitleBarConfig.TitleBtnClickState.LEFT_TXT_CLICKED);
			}
		});

		mTxtInTitleBarRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTitleBarBtnClick(v, SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED);
			}
		});
		// 设置中心的布局
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// These params replace any params the subclass set, so its view always fills the root in
		// both directions.
		subActivityView.setLayoutParams(layoutParams);

		mRootView.addView(subActivityView, 1);

		// Change Fontss
		SLFontManager.changeFonts(mRootView);

		// The view is attached only when it is complete, with visibility, text, images, listeners
		// and fonts already applied.
		this.setContentView(mRootView);
	}

	/**
	 * 获取Config配置
	 */
	private SLTitleBarConfig initTitleBarConfig() {
		// The value is stored before the null check, so a later getCurrentTitleBarConfig reflects
		// exactly what the subclass returned.
		mTitleBarConfig = this.getTitleBarConfig();
		if (mTitleBarConfig != null) {
			return mTitleBarConfig;
		}

		throw new RuntimeException("getTitleBarConfig() 函数不能返回NULL!");
	}

	private View initSubActivityView() {
		View subActivityView = this.onCreateSubActivityView(LayoutInflater.from(this));

		if (subActivityView != null) {
			return subActivityView;
		}

		throw new RuntimeException("onCreateCenterView() 函数不能返回NULL!");
	}

	/**
	 * 获取当前正在使用的TitleBar的配置
	 */
	public SLTitleBarConfig getCurrentTitleBarConfig() {
		return mTitleBarConfig;
	}

	/**
	 * 获取titleBar上的左按钮
	 */
	public ImageButton getLeftBtnOnTitleBar() {
		return mBtnLeftInTitleBar;
	}

	/**
	 * 获取titleBar上的右按钮
	 * 
	 */
	public ImageButton getRightBtnOnTitleBar() {
		return mBtnRightInTitleBar;
	}

	/**
	 * 设置titlebar显示或隐藏
	 */
	protected void setTitleBarVisiable(boolean isVisiable) {
		// Only the bar's visibility changes; the stored config keeps its original isShowTitleBar
		// value.
		mTitleBar.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 开始动态效果播放(左边)
	 * 
	 * @param animation
	 */
	protected void startAnimForLeftBtn(Animation animation) {
		mBtnLeftInTitleBar.startAnimation(animation);
	}

	/**
	 * 开始动态效果播放(右边)
	 * 
	 * @param animation
	 */
	protected void startAnimForRightBtn(Animation animation) {
		mBtnRightInTitleBar.startAnimation(animation);
	}

	/**
	 * 显示一个进度条ProgressDialog
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		// A call while the dialog is already showing does nothing, so a new message passed then is
		// not applied.
		if (mProgressDilag == null) {
			mProgressDilag = new SLLoadingProgressDialog(this);
		}

		if (!mProgressDilag.isShowing()) {
			showDialogSafe(mProgressDilag);
			// The message is set after showDialogSafe, on a dialog that is already visible.
			mProgressDilag.setMsg(msg);
		}
	}

	/**
	 * 显示一个进度条ProgressDialog
	 * 
	 * @param resId
	 */
	public void showProgressDialog(int resId) {
		if (mProgressDilag == null) {
			mProgressDilag = new SLLoadingProgressDialog(this);
		}

		if (!mProgressDilag.isShowing()) {
			showDialogSafe(mProgressDilag);
			mProgressDilag.setMsg(resId);
		}
	}

	/**
	 * 隐藏一个进度条ProgressDialog
	 */
	public void dismissProgressDialog() {
		// Safe to call before any show: a null or hidden dialog is left alone.
		if (mProgressDilag != null && mProgressDilag.isShowing()) {
			dismissDialogSafe(mProgressDilag);
		}
	}

	/**
	 * 二择一的对话框显示
	 * 
	 * @param title
	 */
	public void showDialogConfirmCancle(CharSequence title) {
		// The listener is registered once, at creation, so every confirm or cancel click reaches
		// onDialogConfirmCancleClick on this activity.
		if (mDialogConfirmOrCancle == null) {
			mDialogConfirmOrCancle = new SLConfirmCancleDialog(this);
			mDialogConfirmOrCancle.setDialogConfirmCancleListener(this);
		}

		if (!mDialogConfirmOrCancle.isShowing()) {
			showDialogSafe(mDialogConfirmOrCancle);
			mDialogConfirmOrCancle.setDialogMessage(title);
		}

	}

	/**
	 * 二择一的对话框显示
	 * 
	 * @param resId
	 */
	public void showDialogConfirmCancle(int resId) {
		if (mDialogConfirmOrCancle == null) {
			mDialogConfirmOrCancle = new SLConfirmCancleDialog(this);
			mDialogConfirmOrCancle.setDialogConfirmCancleListener(this);
		}
		if (!mDialogConfirmOrCancle.isShowing()) {
			showDialogSafe(mDialogConfirmOrCancle);
			mDialogConfirmOrCancle.setDialogMessage(resId);
		}
	}

	/**
	 * 二择一的对话框消失
	 */
	public void dismissDialogConfirmCancle() {
		if (mDialogConfirmOrCancle != null && mDialogConfirmOrCancle.isShowing()) {
			dismissDialogSafe(mDialogConfirmOrCancle);
		}
	}

	/**
	 * Empty by default; subclasses override it to react to the dialog's buttons.
	 */
	@Override
	public void onDialogConfirmCancleClick(SLConfirmCancleDialog.ClickState clickState) {

		// 子类需要重载,处理二择一Dialog的相关事件
	}

	/**
	 * 设置TitleBar上的文字信息
	 */
	protected void setTxtInTitleBar(String tile) {
		mTxtInTitleBar.setText(tile);
	}
}
