/*
 * Wraps each subclass's content in a shared base layout with a configurable title bar. The
 * subclass supplies a title-bar config, fetched once while the fragment object is constructed, and
 * a content view. When the parent class asks for the layout, the base layout is inflated, the
 * config's visibility flags, texts and icons are applied, and the content view is inserted. The
 * parent's init, loadData and refreshView callbacks go one-to-one to abstract hooks. Clicks on the
 * two title-bar buttons and the two side texts reach onTitleBarBtnClick, tagged with which one was
 * pressed.
 */
package com.galnetia.pulseflex.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.common.ui.fragment.GalnetiaBaseFragment;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.utils.SLLog;

public abstract class SLBaseFragment extends GalnetiaBaseFragment {

    private static final String TAG = SLBaseFragment.class.getSimpleName();

	/**
	 * These view fields are null until initLayout has run initFragmentBase.
	 */
	private ViewGroup mFragmentBaseRootView;
    private ViewGroup mTitleBar;

    private ImageButton mBtnLeftInTitleBar;
    private ImageButton mBtnRightInTitleBar;

    private TextView mTxtInTitleBar;

    private TextView mTxtInTitleBarLeft;
    private TextView mTxtInTitleBarRight;
    private RelativeLayout mLlTextInTitleBar;
    /**
     * The three texts sit inside the rl_txtTitle container. The public setters below check them
     * for null because they may be called before the layout exists.
     */
    private TextView mTvPre;
    private TextView mTvCurrent;
    private TextView mTvNext;

    /**
     * This initializer runs while SLBaseFragment is being constructed, before the subclass's own
     * field initializers and constructor body. An override of getSLTitleBarConfig therefore cannot
     * rely on subclass fields being set. A null result aborts construction with a
     * RuntimeException.
     */
    private SLTitleBarConfig mSLTitleBarConfig = initSLTitleBarConfig();

    @Override
    protected void init() {
        onInit();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View initLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	// The container passed in is not used; the base root is inflated unattached and returned
    	// as the whole fragment view.
    	View rootView = initFragmentBase(inflater, savedInstanceState);
        return rootView;
    }

    @Override
    protected void loadData() {
        onLoadData();
    }

    @Override
    protected void refreshView() {
        onRefreshView();
    }

    @SuppressLint("InflateParams")
	private View initFragmentBase(LayoutInflater inflater, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root layout params declared in the XML are not applied; the lint
        // suppression covers that warning.
        mFragmentBaseRootView = (ViewGroup) inflater.inflate(R.layout.fragment_base, null);
        mTitleBar = (ViewGroup) mFragmentBaseRootView.findViewById(R.id.fragmentBase_titleBar);
        mBtnLeftInTitleBar = (ImageButton) mFragmentBaseRootView.findViewById(R.id.titleBar_btnLeft);
        mBtnRightInTitleBar = (ImageButton) mFragmentBaseRootView.findViewById(R.id.titleBar_btnRight);
        mTxtInTitleBar = (TextView) mFragmentBaseRootView.findViewById(R.id.titleBar_txtCenterInTitleBar);
        mTxtInTitleBarLeft = (TextView) mFragmentBaseRootView.findViewById(R.id.titleBar_txtLeft);
        mTxtInTitleBarRight = (TextView) mFragmentBaseRootView.findViewById(R.id.titleBar_txtRight);
        mLlTextInTitleBar = (RelativeLayout) mFragmentBaseRootView.findViewById(R.id.rl_txtTitle);
        mTvPre = (TextView) mFragmentBaseRootView.findViewById(R.id.tv_pre);
        mTvCurrent = (TextView) mFragmentBaseRootView.findViewById(R.id.tv_current);
        mTvNext = (TextView) mFragmentBaseRootView.findViewById(R.id.tv_next);

        SLTitleBarConfig titleBarConfig = mSLTitleBarConfig;
        // The content view is built after every title-bar view has been looked up but before the
        // config is applied. It receives the base root as its container.
        View subView = initSubActivityView(mFragmentBaseRootView, savedInstanceState);

        String className = this.getClass().getName();
        SLLog.d(TAG, "=============== startInitializeFragment----->" + className + " =============");

        final boolean isShowTitleBar = titleBarConfig.isShowTitleBar();
        final boolean isShowLeftBtnInTitleBar = titleBarConfig.isShowLeftBtnInTitleBar();
        final boolean isShowRightBtnInTitleBar = titleBarConfig.isShowRightBtnInTitleBar();
        final boolean isShowTextInTitleBar = titleBarConfig.isShowTextInTitleBar();
        final boolean isShowLeftTxtInTitleBar = titleBarConfig.isShowLeftTxtInTitleBar();
        final boolean isShowRightTxtInTitleBar = titleBarConfig.isShowRightTxtInTitleBar();
        final boolean isShowLLTextInTitleBar = titleBarConfig.isShowLLTextInTitleBar();
        final CharSequence txtOnTitleBar = titleBarConfig.getTxtOnTitleBar();
        final CharSequence txtOnTitleBarLeft = titleBarConfig.getTxtOnTitleBarLeft();
        final CharSequence txtOnTitleBarRight = titleBarConfig.getTxtOnTitleBarRight();
        final int leftBtnInTitleBarBkgResId = titleBarConfig.getLeftBtnInTitleBarBkgResId();
        final int rightBtnInTitleBarBkgResId = titleBarConfig.getRightBtnInTitleBarBkgResId();

        // Only part of the config is logged; the side-text and rl_txtTitle flags and the side
        // texts are applied below but not logged.
        SLLog.d(TAG, "--------------- isShowTitleBar: " + isShowTitleBar + " ---------------");
        SLLog.d(TAG, "--------------- isShowLeftBtnInTitleBar: " + isShowLeftBtnInTitleBar + " ---------------");
        SLLog.d(TAG, "--------------- isShowRightBtnInTitleBar: " + isShowRightBtnInTitleBar + " ---------------");
        SLLog.d(TAG, "--------------- isShowTextInTitleBar: " + isShowTextInTitleBar + " ---------------");
        SLLog.d(TAG, "--------------- txtOnTitleBar: " + txtOnTitleBar + " ---------------");
        SLLog.d(TAG, "--------------- leftBtnInTitleBarBkgResId: " + leftBtnInTitleBarBkgResId + " ---------------");
        SLLog.d(TAG, "--------------- rightBtnInTitleBarBkgResId: " + rightBtnInTitleBarBkgResId + " ---------------");
        SLLog.d(TAG, "--------------- subFragmentView: " + subView + " ---------------");

        // The title bar and texts use GONE and drop out of layout. The two image buttons use
        // INVISIBLE, so a hidden button still takes its space and the other title-bar views do not
        // shift.
        mTitleBar.setVisibility(isShowTitleBar ? View.VISIBLE : View.GONE);
        mBtnLeftInTitleBar.setVisibility(isShowLeftBtnInTitleBar ? View.VISIBLE : View.INVISIBLE);
        mBtnRightInTitleBar.setVisibility(isShowRightBtnInTitleBar ? View.VISIBLE : View.INVISIBLE);
        mTxtInTitleBar.setVisibility(isShowTextInTitleBar ? View.VISIBLE : View.GONE);
        mTxtInTitleBarLeft.setVisibility(isShowLeftTxtInTitleBar ? View.VISIBLE : View.GONE);
        mTxtInTitleBarRight.setVisibility(isShowRightTxtInTitleBar ? View.VISIBLE : View.GONE);
        mLlTextInTitleBar.setVisibility(isShowLLTextInTitleBar ? View.VISIBLE : View.GONE);

        mTxtInTitleBar.setText(txtOnTitleBar);
        mTxtInTitleBarLeft.setText(txtOnTitleBarLeft);
        mTxtInTitleBarRight.setText(txtOnTitleBarRight);

        mBtnLeftInTitleBar.setImageResource(leftBtnInTitleBarBkgResId);
        mBtnRightInTitleBar.setImageResource(rightBtnInTitleBarBkgResId);

        // All four listeners pass the clicked view plus a distinct TitleBtnClickState, so one hook
        // can tell the four targets apart.
        mBtnLeftInTitleBar.setOnClickListener(new View.OnClickListener() {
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

        // MATCH_PARENT in both directions makes the content fill the base root. It replaces
        // whatever params the subclass's inflation gave it.
        RelativeLayout.LayoutParams centerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        subView.setLayoutParams(centerViewParams);


        // Index 1 places the content after the first child of the base layout. The layout must
        // already hold at least one child, or addView throws IndexOutOfBoundsException.
        mFragmentBaseRootView.addView(subView, 1);

        // Fonts are changed last so they reach the newly added content view as well as the title
        // bar.
        SLFontManager.changeFonts(mFragmentBaseRootView);
        SLLog.d(TAG, "============= finishInitializeFragment----->" + className + " =============");
        return mFragmentBaseRootView;
    }

    /**
     * Called only from the field initializer, so it runs once per fragment instance.
     */
    private SLTitleBarConfig initSLTitleBarConfig() {
        SLTitleBarConfig slTitleBarConfig = getSLTitleBarConfig();
        if (slTitleBarConfig == null)
            throw new RuntimeException("getSLTitleBarConfig() 函数不能返回NULL!");
        return slTitleBarConfig;
    }

    /**
     * Inflates with a LayoutInflater built from getActivity(), not with the inflater given to
     * initLayout.
     */
    private View initSubActivityView(ViewGroup containerView, @Nullable Bundle savedInstanceState) {
        View subView = onCreateSubFragmentView(LayoutInflater.from(getActivity()), containerView, savedInstanceState);
        if (subView == null)
            throw new RuntimeException("onCreateCenterView() 函数不能返回NULL!");
        return subView;
    }

    /**
     * 返回初始化子 Fragment 标题栏的配置信息
     */
    protected abstract SLTitleBarConfig getSLTitleBarConfig();

    /**
     * 初始化子 Fragment 内容，由子 Fragment 构建出来
     *
     * @return 子 Fragment 的内容
     */
    protected abstract View onCreateSubFragmentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Called from init(); when that runs relative to loadData and refreshView is decided by
     * GalnetiaBaseFragment.
     */
    protected abstract void onInit();

    /**
     * Called from loadData().
     */
    protected abstract void onLoadData();

    /**
     * Called from refreshView().
     */
    protected abstract void onRefreshView();

    /**
     * 用户处理标题栏的点击事件
     */
    protected abstract void onTitleBarBtnClick(View clickOnView, SLTitleBarConfig.TitleBtnClickState clickState);

    /**
     * Returns the config captured at construction rather than calling getSLTitleBarConfig again.
     */
    public SLTitleBarConfig getCurrentTitleBar(){
        return mSLTitleBarConfig;
    }

    /**
     * If the layout has not been created yet, the text is dropped and not stored for later.
     * setCurrentText and setNextText behave the same way.
     */
    public void setPreText(String preText){
        if(mTvPre != null){
            mTvPre.setText(preText);
        }
    }
    public void setCurrentText(String curText){
        if(mTvCurrent != null) {
            mTvCurrent.setText(curText);
        }
    }

    public void setNextText(String nextText){
        if(mTvNext != null) {
            mTvNext.setText(nextText);
        }
    }

    /**
     * Returns null before initLayout has run.
     */
    public View getBtnRightInTitleBar() {
        return mBtnRightInTitleBar;
    }
}
