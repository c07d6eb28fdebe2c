/*
 * Loading dialog that the user cannot dismiss by tapping outside it. It plays an animation on the
 * loading view while shown and can show a message. onInit turns off cancelling, then loads the
 * animation and gives it an accelerating interpolator. onInitLayout finds the views and calls
 * refreshView, so a message set before layout still appears. show starts the animation and dismiss
 * clears it.
 */
package com.galnetia.pulseflex.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;

/**
 * loading dialog
 */
public class SLLoadingProgressDialog extends SLBaseDialog {
    private View mLoading;
    protected TextView mTvMsg;
    protected String mMsg;
    /**
     * Loaded once in onInit and reused on every show.
     */
    private Animation mAnimation;

    public SLLoadingProgressDialog(Context context) {
        super(context);
    }

    public SLLoadingProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onInit() {
        // With cancelable false, the platform's own back handling does nothing, so back is handled
        // by onBackPressed below.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fush);
        mAnimation.setInterpolator(new AccelerateInterpolator());
    }

    @Override
    protected void onInitLayout(LayoutInflater layoutInflater) {
        setContentView(R.layout.cloud_loading);
        this.mLoading = findViewById(R.id.rl_loading);
        this.mTvMsg = (TextView) findViewById(R.id.tv_msg);
        // Applies a message stored by setMsg before the text view existed.
        refreshView();
    }

    @Override
    public void show() {
        super.show();
        // Uses mLoading and mAnimation, which are set by the setup hooks.
        mLoading.startAnimation(mAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mLoading.clearAnimation();
    }

    /**
     * 设置加载提示字符
     * 
     * @param msg
     *            提示字符
     *            
     */
    public void setMsg(String msg) {
        this.mMsg = msg;
        refreshView();
    }

    /**
     * 设置加载提示字符
     * 
     * @param resId
     *            提示字符的资源id
     */
    public void setMsg(int resId) {
        // The resource is resolved to a String at once, so mMsg always holds text rather than an
        // id.
        this.mMsg = UIUtils.getString(resId);
        refreshView();
    }

    private void refreshView() {
        // A null or empty message leaves the text view as it was: text that was shown before stays
        // visible and is not hidden.
        if (this.mTvMsg != null && !StringUtils.isEmpty(this.mMsg)) {
            this.mTvMsg.setVisibility(View.VISIBLE);
            this.mTvMsg.setText(this.mMsg);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Because the dialog is not cancelable, super does not cancel it; this explicit cancel is
        // what closes it on back.
        this.cancel();
    }

}
