/*
 * Changes the account password. The three password fields reject input for which SLTools.isCN
 * returns true, and any edit hides the inline error label. Save in the title bar runs
 * changePassword, which validates the input and sends TaskChangePwd. The result arrives in
 * onChangePwdFinish: on success it clears the stored session values, opens the login screen,
 * finishes the main screen and this one, and stops the device manager; on failure it shows a
 * dialog chosen by the result code.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.task.TaskChangePwd;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;

/**
 * @description 修改密码界面
 * @class SLChangePasswordActivity
 */
public class SLChangePasswordActivity extends SLBaseActivity implements TaskChangePwd.ChangePwdListener {
    private EditText mEtOldPassword;
    private EditText mEtNewPassword;
    private EditText mEtConfirmPassword;
    private String newPwd;
    /**
     * Inline error label; validation failures set its text and show it, and it is hidden again as
     * soon as any field changes.
     */
    private TextView mPwdChangedToastTv;

    @Override
    protected void onInit() {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onRefreshView() {
        // Toggles the progress dialog, hiding it if it is showing and otherwise showing an empty
        // one, so it relies on being called in strictly alternating pairs.
        if (mProgressDilag != null && mProgressDilag.isShowing())
            dismissProgressDialog();
        else
            showProgressDialog("");
    }

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
        // Left text cancels and right text saves.
        if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_TXT_CLICKED) {
            finish();
        } else if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED) {
            changePassword();
        }
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(true).setShowLeftTxtInTitleBar(true)
                .setTxtOnTitleBarLeft(getString(R.string.title_cancel)).setShowTextInTitleBar(true)
                .setTxtOnTitleBar(getString(R.string.title_change_password)).setShowRightTxtInTitleBar(true)
                .setTxtOnTitleBarRight(getString(R.string.title_save));
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        View view = View.inflate(this, R.layout.activity_change_password, null);

        // 原先的密码输入框
        mEtOldPassword = (EditText) view.findViewById(R.id.activityChangePassword_et_oldPwd);
        // 新密码输入框
        mEtNewPassword = (EditText) view.findViewById(R.id.activityChangePassword_et_newPwd);
        // 确认密码输入框
        mEtConfirmPassword = (EditText) view.findViewById(R.id.activityChangePassword_et_confirmPwd);

        mPwdChangedToastTv = (TextView) view.findViewById(R.id.pwd_changed_toast_tv);
        // INVISIBLE rather than GONE, so the label keeps its layout space and the form does not
        // shift when an error appears.
        mPwdChangedToastTv.setVisibility(View.INVISIBLE);

        mEtOldPassword.setFilters(new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the whole inserted chunk whenever isCN is true for it;
                // otherwise the source is kept unchanged.
                return SLTools.isCN(source.toString()) ? "" : source;
            }
        } });

        mEtNewPassword.setFilters(new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return SLTools.isCN(source.toString()) ? "" : source;
            }
        } });

        mEtConfirmPassword.setFilters(new InputFilter[] { new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return SLTools.isCN(source.toString()) ? "" : source;
            }
        } });

        mEtOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPwdChangedToastTv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEtNewPassword.addTextChangedListener(new SLRegister2Activity.MAXLengthWatcher(this,mEtNewPassword){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The super call keeps MAXLengthWatcher's own handling before the label is hidden.
                super.onTextChanged(s, start, before, count);
                mPwdChangedToastTv.setVisibility(View.INVISIBLE);
            }
        });

        mEtConfirmPassword.addTextChangedListener(new SLRegister2Activity.MAXLengthWatcher(this,mEtConfirmPassword){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                mPwdChangedToastTv.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }

    /**
     * 
     * @method changePassword
     * @description 修改密码
     * @return void
     */
    private void changePassword() {
        // All three values are trimmed, so " abc123 " counts as "abc123", which is six characters.
        String oldPwd = mEtOldPassword.getText().toString().trim();
        // 设置新密码
        newPwd = mEtNewPassword.getText().toString().trim();
        // 再次确认新密码
        String confirmPwd = mEtConfirmPassword.getText().toString().trim();
        // If any field is empty, nothing happens and no message is shown.
        if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(confirmPwd)) {
            // Checks run in order: mismatch, then length under 6, then new equal to old, then
            // network. For example, "abc12" typed twice fails the length check.
            if (!TextUtils.equals(newPwd, confirmPwd)) {
                mPwdChangedToastTv.setText(R.string.toast_two_pwd_not_consistent);
                mPwdChangedToastTv.setVisibility(View.VISIBLE);
            } else {
                // 检测字符长度是否有效
                if (newPwd.length() < 6) {
                    mPwdChangedToastTv.setText(R.string.toast_new_password_not_less_six);
                    mPwdChangedToastTv.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(oldPwd, newPwd)) {
                    mPwdChangedToastTv.setText(R.string.toast_new_password_consistent_with_old);
                    mPwdChangedToastTv.setVisibility(View.VISIBLE);
                } else {
                    if (NetManager.getInstance().isCurrentNetAvailable()) {
                        // The progress toggle is called before the request is sent;
                        // onChangePwdFinish calls it again on the reply.
                        refreshViewSafe();
                        TaskChangePwd request = new TaskChangePwd();
                        request.setOldPwd(oldPwd);
                        request.setNewPwd(newPwd);
                        request.setListener(this);
                        request.executeLongTask();
                    } else {
                        showToastSafe(R.string.toast_check_network, 0);
                    }
                }
            }
        }
    }

    @Override
    public void onChangePwdFinish(boolean flag, int ret) {
        refreshViewSafe();
        if (flag) {
            showToastSafe(R.string.toast_change_password_success, 0);
            // These stored values are overwritten with empty strings, so the next start requires a
            // fresh login.
            SLSpUtils.getInstance().putString("COOKING", "");// 清空cookie
            SLSpUtils.getInstance().putString("FILED_PASSWORD", "");// 清空密码
            SLSpUtils.getInstance().putString("USERINFO_JSON", "");// 清空用户信息
            SLSpUtils.getInstance().putString("SCENE_INFO", "");// 清空场景信息
            Intent intent = new Intent(this, SLLoginActivity.class);
            startActivity(intent);
            // The main screen is finished too, so Back from the login screen does not return to
            // it.
            if (SLMainActivity.getInstance() != null) {
                SLMainActivity.getInstance().finish();
            }
            finish();
            // Cloud polling is stopped and the device manager is destroyed after the screens are
            // finished.
            SLWebUrl.getInstance().resetBaseUrlBefore();
            SLDeviceManager.getInstance().updateCloudDevicesStop();
            SLDeviceManager.getInstance().destroy();
        } else {
            // The UCENTER_TWO code means the original password was wrong; every other failure code
            // shows the server-busy message.
            if (ret == SLUiCode.UCENTER_TWO.getCode()) {
                SLCommonUtility.showAlertDialogWithOkSafe(this, getString(R.string.toast_change_password_original_pwd_error));
            }else {
                SLCommonUtility.showAlertDialogWithOkSafe(this, getString(R.string.toast_server_busy));
            }
        }

    }
}
