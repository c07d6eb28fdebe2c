/*
 * Second step of password reset: takes the verification code and a new password, then runs two
 * server tasks in sequence. resetPassword checks the input and starts
 * TaskVerifyRandomActivationCode. Only that task's success callback starts TaskUpdateUserPassword,
 * whose own callback reports the result and closes the screen. The email comes from the first step
 * in the FIELD_EMAIL extra and is used for both requests. The left title text goes back to the
 * first step.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.task.TaskUpdateUserPassword;
import com.galnetia.pulseflex.task.TaskVerifyRandomActivationCode;

/**
 * 忘记密码Activity.<br>
 * 输入验证码和新密码, 校验验证码后提交新密码.<br>
 */
public class SLForgetPwd2Activity extends SLBaseActivity implements TaskVerifyRandomActivationCode.VerifyRandomActivationCodeListener,TaskUpdateUserPassword.UpdateUserPasswordListener {

    private EditText mEtEmail;
    private EditText mEtCode;
    private EditText mEtNewPwd;
    /**
     * Set once from the intent; both requests use this value, not later edits to the email field.
     */
    private String mEmail;
    /**
     * Kept as a field because it is sent later, in a callback after the code check succeeds.
     */
    private String mNewPwd;

    @Override
    protected void onInit() {
        Intent intent = getIntent();
        mEmail = intent.getStringExtra("FIELD_EMAIL");
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onRefreshView() {

    }

    @Override
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {

        if (titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.LEFT_TXT_CLICKED) {
            // Returns to the first step as a new screen, passing no email back.
            jumpActivityFinishSelf(SLForgetPwd1Activity.class);

        }else if (titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED){
            resetPassword();
        }
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(true)
                .setShowLeftTxtInTitleBar(true).setTxtOnTitleBarLeft(getString(R.string.titile_pre)).
                        setShowTextInTitleBar(true).setTxtOnTitleBar(getString(R.string.title_reset_password))
                .setShowRightTxtInTitleBar(true).setTxtOnTitleBarRight(getString(R.string.titile_finish));
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {

        View root = View.inflate(this, R.layout.activity_forget_password2, null);
        mEtEmail = (EditText) root.findViewById(R.id.et_email);
        mEtCode = (EditText) root.findViewById(R.id.et_code);
        mEtNewPwd = (EditText) root.findViewById(R.id.et_newPassword);

        // Shows the address received from the first step.
        mEtEmail.setText(mEmail);
        return root;
    }



    private void jumpActivityFinishSelf(Class<?> activityClass) {
        startActivity(new Intent(SLForgetPwd2Activity.this,activityClass));
        finish();
    }

    private void resetPassword(){

        String code = mEtCode.getText().toString().trim();
        mNewPwd = mEtNewPwd.getText().toString().trim();
        // Both fields are trimmed before the checks, so input made only of spaces counts as empty.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(mNewPwd)){

            // Length is checked after trimming: " 12345 " has 5 characters and is rejected, while
            // "123456" passes.
            if (mNewPwd.length()<6){
                showToastSafe("密码不能低于6位",0);
            }else {
                // 判断网络情况, 准备请求
                if (NetManager.getInstance().isCurrentNetAvailable()) {

                    // Reached only when the network is available; otherwise nothing is sent and no
                    // message appears.
                    TaskVerifyRandomActivationCode task = new TaskVerifyRandomActivationCode();
                    task.setEmail(mEmail);
                    task.setRandomActivationCode(code);
                    task.setListener(this);
                    task.executeLongTask();
                }
            }

        }else {
            showToastSafe("输入框不能为空",0);
        }

    }

    @Override
    public void onVerifyRandomActivationCodeFinish(boolean isSuccess, int errorCode) {
        if(isSuccess){
            // The password update is sent only after the code is accepted.
            commitNewPwd();
        }else {
            // UCENTER_TWO means a wrong or expired code, and other failures are shown as a
            // timeout.
            if (errorCode ==SLUiCode.UCENTER_TWO.getCode()){
                showToastSafe("验证码错误或超时",0);
            }else {
                showToastSafe("链接超时",0);
            }

        }

    }

    private void commitNewPwd() {
        TaskUpdateUserPassword task = new TaskUpdateUserPassword();
        task.setEmail(mEmail);
        task.setPassword(mNewPwd);
        task.setListener(this);
        // Uses the same email as the verification; the result arrives in
        // onUpdateUserPasswordFinish.
        task.executeLongTask();


    }

    @Override
    public void onUpdateUserPasswordFinish(boolean isSuccess, int backCode) {

        if(isSuccess){
            showToastSafe("重置密码成功",0);
            // Success closes this screen without starting another activity.
            finish();
        }else {
            // Here the timeout message is tied to COMMON_TIMEOUT, and other codes give a general
            // failure message.
            if(backCode==SLUiCode.COMMON_TIMEOUT.getCode()){
                showToastSafe("链接超时",0);
            }else {
                showToastSafe("重置密码失败",0);
            }

        }
    }
}
