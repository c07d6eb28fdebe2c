/*
 * Account screen with rows for nickname, password, bound devices and about, each opening its
 * activity; the head-icon row is disabled. It registers itself as the static nickname-change
 * listener, so the nickname label refreshes after an edit. The title bar's left button toggles the
 * main activity's side menu. The right text asks the user to confirm logout, which runs TaskLogOut
 * when the network is up (local state is then cleared in onLogOutFinish) or clears local state at
 * once when offline. Logout requests are ignored while the fragment is marked hidden.
 */
package com.galnetia.pulseflex.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.task.TaskLogOut;
import com.galnetia.pulseflex.ui.activity.SLAboutActivity;
import com.galnetia.pulseflex.ui.activity.SLBindsDevicesActivity;
import com.galnetia.pulseflex.ui.activity.SLChangePasswordActivity;
import com.galnetia.pulseflex.ui.activity.SLChangeUsernameActivity;
import com.galnetia.pulseflex.ui.activity.SLLoginActivity;
import com.galnetia.pulseflex.ui.activity.SLMainActivity;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLSpUtils;

public class SLAccountFragment extends SLBaseFragment implements View.OnClickListener, 
    SLChangeUsernameActivity.OnAfterChangeNicknameListener, TaskLogOut.LogOutListener {

    private RelativeLayout mRlChangeHeadIcon;
    private RelativeLayout mRlChangeUsername;
    private RelativeLayout mRlChangePassword;
    private RelativeLayout mRlBindsDevices;
    private RelativeLayout mRlAbout;
    private TextView mTvNickname;
    private SLSpUtils mSpUtils;
    private boolean isVisibleToUser=false;
    /**
     * Starts true, so the logout prompt stays blocked until onHiddenChanged(false) has been
     * delivered.
     */
    private boolean ishidden=true;

    @Override
    protected void onInit() {
        this.mSpUtils = SLSpUtils.getInstance();
        // Registration is static, so onAfterChangNickname on this instance is what updates the
        // nickname label.
        SLChangeUsernameActivity.setOnAfterChangeNicknameListener(this);
    }

    @Override
    protected void onLoadData() {
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
        // The left button only acts when the host is SLMainActivity, and then it opens or closes
        // its side menu.
        if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED){
            if(getActivity()!=null&&getActivity() instanceof SLMainActivity){
                SLMainActivity ma=(SLMainActivity) getActivity();
                ma.toggle();
            }
        }else if(clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED){
            if(getActivity()!=null&&getActivity() instanceof SLMainActivity){
                // A logout tap is ignored while ishidden is true.
                if(ishidden){
                    return;
                }
                // Confirm dismisses the dialog and then starts logout; cancel only dismisses it.
                new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        logout();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                }).setMessage(R.string.dialog_info_logout).create().show();;
                
            }
        }
    }

    @Override
    protected SLTitleBarConfig getSLTitleBarConfig() {
        // The title and the right-hand logout text are read from the application context rather
        // than the fragment's activity.
        return new SLTitleBarConfig()
                .setShowTitleBar(true)
                .setShowLeftBtnInTitleBar(true)
                .setLeftBtnInTitleBarBkgResId(R.drawable.sidebar)
                .setShowTextInTitleBar(true)
                .setTxtOnTitleBar(SLPulseFlexApp.getInstance().getContext().getString(R.string.titlebar_account))
                .setShowRightTxtInTitleBar(true)
                .setTxtOnTitleBarRight(SLPulseFlexApp.getInstance().getString(R.string.title_logout))
                ;
    }

    @Override
    protected View onCreateSubFragmentView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and the view is returned as the sub-fragment content.
        View view = View.inflate(getActivity(), R.layout.fragment_account, null);
        mTvNickname = (TextView) view.findViewById(R.id.fragmentAccount_tv_nickName);
        mRlChangeHeadIcon = (RelativeLayout) view.findViewById(R.id.fragmentAccount_rl_changeHeadIcon);
        mRlChangeUsername = (RelativeLayout) view.findViewById(R.id.fragmentAccount_rl_changUsername);
        mRlChangePassword = (RelativeLayout) view.findViewById(R.id.fragmentAccount_rl_changePassword);
        mRlBindsDevices = (RelativeLayout) view.findViewById(R.id.fragmentAccount_rl_bindsDevie);
        mRlAbout = (RelativeLayout) view.findViewById(R.id.fragmentAccount_rl_about);

        setNickname();

        // The head-icon row is disabled and gets no click listener, so taps on it do nothing.
        mRlChangeHeadIcon.setEnabled(false);
        mRlChangeUsername.setOnClickListener(this);
        mRlChangePassword.setOnClickListener(this);
        mRlBindsDevices.setOnClickListener(this);
        mRlAbout.setOnClickListener(this);

        return view;
    }

    private void setNickname() {
        mTvNickname.setText(SLUserInfo.getInstance().getNickName());

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the row's view id; each case starts its activity from an explicit Intent
        // built with the application context.
        switch (v.getId()) {
        case R.id.fragmentAccount_rl_changUsername:
            Context ctx = SLPulseFlexApp.getInstance().getContext();
            startActivity(new Intent(ctx, SLChangeUsernameActivity.class));
            break;
            
        case R.id.fragmentAccount_rl_changePassword:
            ctx = SLPulseFlexApp.getInstance().getContext();
            startActivity(new Intent(ctx, SLChangePasswordActivity.class));
            break;
            
        case R.id.fragmentAccount_rl_bindsDevie:
            ctx = SLPulseFlexApp.getInstance().getContext();
            startActivity(new Intent(ctx, SLBindsDevicesActivity.class));
            break;
            
        case R.id.fragmentAccount_rl_about:
            ctx = SLPulseFlexApp.getInstance().getContext();
            startActivity(new Intent(ctx, SLAboutActivity.class));
            break;
        default:
            break;
        }
    }

    @Override
    public void onAfterChangNickname() {
        setNickname();
    }

    //执行退出登录操作
    private void logout(){
        // The network state chooses the path: a server logout task when online, or local cleanup
        // alone when offline.
        if(NetManager.getInstance().isCurrentNetAvailable()){
            // The progress dialog stays up until onLogOutFinish hides it.
            SLCommonUtility.showProgressDialog(true, getActivity(), null);
            TaskLogOut task=new TaskLogOut();
            task.setListener(this);
            task.executeLongTask();
        }else{//无网络时直接清除本地登录信息
            // Offline path: blanks the four stored preference keys, resets the base URL, stops
            // cloud device updates, destroys the device manager, opens the login screen and
            // finishes the main activity.
            if(getActivity()!=null&&getActivity() instanceof SLMainActivity){
                mSpUtils.putString("COOKING", "");
                mSpUtils.putString("FILED_PASSWORD", "");
                mSpUtils.putString("USERINFO_JSON", "");
                mSpUtils.putString("SCENE_INFO", "");
                SLWebUrl.getInstance().resetBaseUrlBefore();
                SLDeviceManager.getInstance().updateCloudDevicesStop();
                SLDeviceManager.getInstance().destroy();
                SLMainActivity ma=(SLMainActivity)getActivity();
                Intent intent = new Intent(ma, SLLoginActivity.class);
                startActivity(intent);
                ma.finish();
            }
        }

}

    @Override
    public void onLogOutFinish(boolean result, int backCode) {
        // The progress dialog is hidden and local state is cleared whatever result and backCode
        // say.
        SLCommonUtility.showProgressDialog(false, getActivity(), null);
        if(getActivity()!=null&&getActivity() instanceof SLMainActivity){
            mSpUtils.putString("COOKING", "");
            mSpUtils.putString("FILED_PASSWORD", "");
            mSpUtils.putString("USERINFO_JSON", "");
            mSpUtils.putString("SCENE_INFO", "");
            SLWebUrl.getInstance().resetBaseUrlBefore();
            SLDeviceManager.getInstance().updateCloudDevicesStop();
            SLDeviceManager.getInstance().destroy();
            SLMainActivity ma=(SLMainActivity)getActivity();
            Intent intent = new Intent(ma, SLLoginActivity.class);
            startActivity(intent);
            ma.finish();
        }
}
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The value is stored before being passed on to the superclass.
        this.isVisibleToUser=isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Keeps the hidden flag that gates the logout prompt.
        this.ishidden=hidden;
        super.onHiddenChanged(hidden);
    }
}
