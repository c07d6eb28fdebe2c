/*
 * Edits the user's nickname. The field is prefilled with the current nickname, and Save sends
 * TaskModifyUserInfo with the new name and the profile, phone and other contact read unchanged
 * from SLUserInfo. On success, the nickname is stored in SLUserInfo, every registered listener is
 * notified and the screen closes; on failure a server-busy toast is shown.
 */
package com.galnetia.pulseflex.ui.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.task.TaskModifyUserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 编辑用户信息界面
 * @class SLChangeUsernameActivity
 */
public class SLChangeUsernameActivity extends SLBaseActivity implements TaskModifyUserInfo.ModifyUserInfoListener {
    // 输入用户名
    private EditText mEtEditUsername;
    /**
     * Static, so registered listeners are shared across instances and stay registered after this
     * screen closes.
     */
    private static List<OnAfterChangeNicknameListener> listeners = new ArrayList<OnAfterChangeNicknameListener>();
    /**
     * Holds the name that was sent, so the reply stores that value even if the field is edited
     * while the request is running.
     */
    private String mNickName;

    @Override
    protected void onInit() {

    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onRefreshView() {
        // Shows the progress dialog if none is visible and hides it otherwise; the call before the
        // request and the call in the reply form one pair.
        if (mProgressDilag != null && mProgressDilag.isShowing())
            dismissProgressDialog();
        else
            showProgressDialog("");
    }

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
        if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_TXT_CLICKED) {
            finish();
        } else if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED) {
            changeUsername();
        }
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(true).setShowLeftTxtInTitleBar(true)
                .setTxtOnTitleBarLeft(getString(R.string.title_cancel)).setShowTextInTitleBar(true)
                .setTxtOnTitleBar(getString(R.string.title_change_username)).setShowRightTxtInTitleBar(true)
                .setTxtOnTitleBarRight(getString(R.string.title_save));
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        View view = View.inflate(this, R.layout.activity_change_username, null);
        // 输入用户名
        mEtEditUsername = (EditText) view.findViewById(R.id.activityChangeUsername_et_editUsername);
        mEtEditUsername.setText(SLUserInfo.getInstance().getNickName());
        int len = mEtEditUsername.getText().toString().trim().length();
        // The cursor goes after the trimmed length, so "Tom  " puts it after "Tom".
        mEtEditUsername.setSelection(len);
        return view;
    }

    /**
     * 
     * @method changeUsername
     * @description 修改用户名
     * @return void
     */
    private void changeUsername() {
        // The network is checked first; an empty or all-space nickname is then ignored with no
        // message.
        if (NetManager.getInstance().isCurrentNetAvailable()) {
            // 获取新昵称
            mNickName = mEtEditUsername.getText().toString().trim();
            if (!TextUtils.isEmpty(mNickName)) {
                refreshViewSafe();
                SLUserInfo user = SLUserInfo.getInstance();
                TaskModifyUserInfo request = new TaskModifyUserInfo();
                request.setTokenName(mNickName);
                // The other profile fields are sent again with their current values, so that only
                // the nickname changes.
                request.setProfileName(user.getPofileUrl());
                request.setPhone(user.getPhoneNumber());
                request.setOtherContact(user.getOtherContact());
                request.setListener(this);
                request.executeLongTask();
            }
        } else {
            showToastSafe(R.string.toast_check_network, 0);
        }
    }

    @Override
    public void onModifyUserInfoFinish(boolean flag, int ret) {
        refreshViewSafe();
        if (flag) {
            // The local user info changes only after the server confirms the update.
            SLUserInfo.getInstance().setNickName(mNickName);
            if (listeners != null && !listeners.isEmpty()) {
                for(OnAfterChangeNicknameListener afterChangeNicknameListener : listeners) {
                    afterChangeNicknameListener.onAfterChangNickname();
                }
            }
            showToastSafe(R.string.toast_change_username_success, 0);
            finish();
        } else {
            showToastSafe(R.string.toast_server_busy, 0);
        }
    }
    
    public static void setOnAfterChangeNicknameListener(OnAfterChangeNicknameListener afterChangeNicknameListener) {
        // Removing and then re-adding an existing listener keeps each one in the list only once
        // and moves it to the end of the notification order.
        if(listeners.contains(afterChangeNicknameListener)) {
            listeners.remove(afterChangeNicknameListener);
        }
        listeners.add(afterChangeNicknameListener);
    }
    
    public interface OnAfterChangeNicknameListener {
        public void onAfterChangNickname();
    }
}
