/*
 * First step of password reset: reads an email, checks it, and asks the server to send a
 * verification code to it. The right title-bar text starts getCode, which runs
 * TaskSendAccountVerifyRequest with this activity as listener. The callback either opens
 * SLForgetPwd2Activity carrying the email or shows an error toast. The left text closes the
 * screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.task.TaskSendAccountVerifyRequest;

/**
 * 忘记密码Activity.<br>
 * 1.输入自己注册的邮箱.<br>
 */
public class SLForgetPwd1Activity extends SLBaseActivity implements TaskSendAccountVerifyRequest.SendAccountVerifyRequestListener {

    private EditText mEtEmail;
    /**
     * Trimmed address from the last attempt, kept so the success callback can forward it.
     */
    private String mEmail;

    @Override
    protected void onInit() {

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
            finish();
        }else if (titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED){
            getCode();
        }
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(true).setShowLeftTxtInTitleBar(true).setTxtOnTitleBarLeft(getString(R.string.title_cancel))
                .setShowTextInTitleBar(true).setTxtOnTitleBar(getString(R.string.title_reset_password))
                .setShowRightTxtInTitleBar(true).setTxtOnTitleBarRight(getString(R.string.title_next));
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {

        View root = View.inflate(this, R.layout.activity_forget_password1, null);

        mEtEmail = (EditText) root.findViewById(R.id.et_email);
        return root;
    }


    private void jumpActivityFinishSelf(Class<?> activityClass) {
        Intent intent = new Intent(SLForgetPwd1Activity.this,activityClass);
        // The next step reads the address under this extra key.
        intent.putExtra("FIELD_EMAIL",mEmail);
        startActivity(intent);
        finish();
    }

    private void getCode(){

        // Input that is empty after trimming does nothing and shows no message.
        mEmail = mEtEmail.getText().toString().trim();
        if (!TextUtils.isEmpty(mEmail)){

            if(isValidEmail(mEmail)){

                // 判断网络情况, 准备请求
                if (NetManager.getInstance().isCurrentNetAvailable()) {

                    // 请求发送验证码
                    TaskSendAccountVerifyRequest task = new TaskSendAccountVerifyRequest();
                    // Reached only when the network is available; otherwise no request is sent and
                    // no message is shown.
                    task.setEmail(mEmail);
                    task.setListener(this);
                    task.executeLongTask();

                }

            }else {
                showToastSafe("不是有效邮箱格式",0);
            }
        }

    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onSendAccountVerifyRequestFinish(boolean isSuccess, int errorCode) {
        if (isSuccess){
            showToastSafe("请求激活码成功", 0);

            // On success, the code-entry step replaces this screen.
            jumpActivityFinishSelf(SLForgetPwd2Activity.class);

        }else {
            // UCENTER_TWO is reported as an unregistered address, and every other failure code is
            // shown as a timeout.
            if(errorCode == SLUiCode.UCENTER_TWO.getCode()){
                showToastSafe("邮箱地址不正确，尚未注册", 0);
            }else {
                showToastSafe("连接超时", 0);
            }

        }

    }
}
