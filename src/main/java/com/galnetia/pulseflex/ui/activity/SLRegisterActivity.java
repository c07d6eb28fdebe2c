/*
 * Drives account sign-up on a screen with email, password, confirm-password and a terms checkbox,
 * then signs the new account in and loads its data before leaving. A tap on the register button
 * validates input and starts SLRegisterTask. Each task's listener callback in this class starts
 * the next task, in the order register, login, an optional remote login, user info, cloud device
 * list, then scene list. The credentials are kept in two fields between callbacks, and the
 * preferences receive email, password and token once a login succeeds. Any failure after
 * registration goes to SLLoginActivity and ends this screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.task.SLGetUserInfoTask;
import com.galnetia.pulseflex.task.SLLoginTask;
import com.galnetia.pulseflex.task.SLRegisterTask;
import com.galnetia.pulseflex.task.SLRemoteLoginTask;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Listens to all six tasks it starts; each callback either starts the next step or leaves for
 * another screen.
 */
public class SLRegisterActivity extends SLBaseActivity implements View.OnClickListener, SLRegisterTask.RegistListener, SLLoginTask.LoginListener,
        SLGetUserInfoTask.GetUserInfoListener, SLGetSceneListTask.GetSceneListListener, SLGetCloudDeviceListTask.GetCloudDeviceListListener ,SLRemoteLoginTask.RemoteLoginListener{

    private static final String TAG = SLRegisterActivity.class.getSimpleName();

    /**
     * onClick picks the first two pages when the system language is not zh_cn and the last two
     * when it is.
     */
    private static final String PRIVACY_POLICY_URL = "http://us.vendor.example/content/privacy-policy";
    private static final String TERMS_SERVICE_URL = "http://us.vendor.example/content/term-service";
    private static final String PRIVACY_POLICY_CN_URL = "http://www.vendor.example/wap-page.php?id=0&ctl=wapindex&pageid=footerprvate";
    private static final String TERMS_SERVICE_CN_URL = "http://www.vendor.example/wap-page.php?id=0&ctl=wapindex&pageid=footerlaw";

    private TextView mTvLogin;
    private ImageView mIvCancelIcon;
    private EditText mEtEmail;
    private EditText mEtPassword;
    private EditText mEtConfirmPwd;
    private CheckBox mCbAgreeProtocol;
    private Button mBtnRegister;
    private TextView mTvUserProtocol;
    private TextView mTvDisclaimer;

    /**
     * Preference helper set in onInit; the login callbacks write credentials and the token key
     * through it.
     */
    private SLSpUtils mSpUtils;
    /**
     * Holds the email and password between login and its callbacks, because onLogInFinish and
     * onRemoteLogInFinish do not receive them; only login sets them.
     */
    private String mUsername;
    private String mPassword;
    @Override
    protected void onInit() {
        mSpUtils = SLSpUtils.getInstance();
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onRefreshView() {
        // Toggles the progress dialog: dismisses it if it is showing, otherwise shows it with an
        // empty message, so calls must alternate for the dialog to end hidden.
        if(mProgressDilag != null && mProgressDilag.isShowing()){
            dismissProgressDialog();
        }else{
            showProgressDialog("");
        }
    }

    @Override
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState clickState) {

    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        // This screen draws no title bar; the way back to login is the tv_bottomToLogin link in
        // the layout.
        return new SLTitleBarConfig().setShowTitleBar(false);
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        // Inflates activity_register and wires five clickable views to this class's onClick; both
        // password fields also get an input filter and a length watcher.
        View view = View.inflate(this, R.layout.activity_register, null);

        mTvLogin = (TextView) view.findViewById(R.id.tv_bottomToLogin);
        mIvCancelIcon = (ImageView) view.findViewById(R.id.iv_activityLoginCancelIcon);
        mEtEmail = (EditText) view.findViewById(R.id.et_email);
        mEtPassword = (EditText) view.findViewById(R.id.et_Passwrod);
        mEtConfirmPwd = (EditText) view.findViewById(R.id.et_confirmPassword);
        mCbAgreeProtocol = (CheckBox) view.findViewById(R.id.cb_agreeProtocol);
        mBtnRegister = (Button) view.findViewById(R.id.btn_register);

        mTvUserProtocol = (TextView) view.findViewById(R.id.tv_userProtocol);
        mTvDisclaimer = (TextView) view.findViewById(R.id.tv_disclaimer);

        mTvLogin.setOnClickListener(this);
        mIvCancelIcon.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mTvUserProtocol.setOnClickListener(this);
        mTvDisclaimer.setOnClickListener(this);

        //去掉EditText中的中文字符
        mEtPassword.setFilters(new InputFilter[]{new InputFilter(){@Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The filter receives each inserted chunk as source; if SLTools.isCN reports it, the
            // whole chunk is rejected by returning an empty string, not just the flagged
            // characters, otherwise the source is kept unchanged.
            return SLTools.isCN(source.toString())?"":source;
        }}});
        mEtPassword.addTextChangedListener(new SLRegister2Activity.MAXLengthWatcher(this , mEtPassword));
        mEtConfirmPwd.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return SLTools.isCN(source.toString())?"":source;
            }
        }});
        mEtConfirmPwd.addTextChangedListener(new SLRegister2Activity.MAXLengthWatcher(this , mEtConfirmPwd));
        return view;
    }

    /**
     * Starts cls and finishes this activity, so pressing back from the target does not return to
     * registration.
     */
    private void jumpActivityFinishSelf(Class<?> cls){
        Intent intent = new Intent(this , cls);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The language code is compared case-insensitively with zh_cn, so only that code picks the
        // CN pages; others such as zh_tw get the default pages.
        String lang = SLTools.getCurrentSystemLanguageCode();
        boolean isChinese = "zh_cn".equalsIgnoreCase(lang);
        switch (v.getId()) {
            case R.id.tv_bottomToLogin:
                jumpActivityFinishSelf(SLLoginActivity.class);
                break;
            case R.id.iv_activityLoginCancelIcon:
                // The cancel icon clears only the email field; the password fields keep their
                // text.
                mEtEmail.setText("");
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_userProtocol:
                if(!isChinese){
                    jumpStatementActivity(PRIVACY_POLICY_URL);
                }else{
                    jumpStatementActivity(PRIVACY_POLICY_CN_URL);
                }
                break;
            case R.id.tv_disclaimer:
                if(!isChinese){
                    jumpStatementActivity(TERMS_SERVICE_URL);
                }else{
                    jumpStatementActivity(TERMS_SERVICE_CN_URL);
                }
                break;
            default:
                break;
        }
    }

    private void register(){
        // All three fields are trimmed, so surrounding spaces never count: " abc123 " becomes
        // abc123, six characters, and passes the length check, while abc12 fails it.
        String email = mEtEmail.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        String confirmPwd = mEtConfirmPwd.getText().toString().trim();
        boolean isCheckProtocol = mCbAgreeProtocol.isChecked();

        // An empty or malformed email is reported in an alert dialog and stops here, before the
        // checkbox is looked at; the later checks report by toast.
        if(TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()){//email格式不对
            String info = getString(R.string.info_input_valid_email);
            SLCommonUtility.showAlertDialogWithOkSafe(this , info);
            return ;
        }
        // Checks run in order and only the first failing one is shown: terms checkbox, non-empty
        // fields, matching passwords, then a length of at least 6.
        if(!isCheckProtocol){
            showToastSafe(R.string.info_check_agree_terms,Toast.LENGTH_SHORT);
        }else if(TextUtils.isEmpty(email)){
            showToastSafe(R.string.toast_input_email,Toast.LENGTH_SHORT);
        }else if(TextUtils.isEmpty(password)){
            showToastSafe(R.string.toast_input_pwd,Toast.LENGTH_SHORT);
        }else if(TextUtils.isEmpty(confirmPwd)){
            showToastSafe(R.string.toast_confirm_pwd,Toast.LENGTH_SHORT);
        }else if(!isValidEmail(email)){
            showToastSafe(R.string.info_input_valid_email,Toast.LENGTH_SHORT);
        }else{
            if(!TextUtils.equals(password, confirmPwd)){
                showToastSafe(R.string.toast_two_pwd_not_consistent , Toast.LENGTH_SHORT);
            }else{
                if(password.length() < 6){
                    showToastSafe(R.string.toast_new_password_not_less_six , Toast.LENGTH_SHORT);
                }else{
                    // The task starts only when NetManager reports a usable network; otherwise the
                    // method returns without any message. refreshViewSafe runs once here and once
                    // more in whichever callback ends the chain.
                    NetManager netManager = NetManager.getInstance();
                    if(netManager.isCurrentNetAvailable()){
                        refreshViewSafe();
                        SLRegisterTask request = new SLRegisterTask();
                        request.setEmail(email);
                        request.setPassword(password);
                        request.setListener(this);
                        request.executeLongTask();
                    }
                }
            }
        }
    }

    Pattern pattern = Pattern
            .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    /**
     * Uses the platform EMAIL_ADDRESS pattern, the same test as the first check in register.
     */
    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onRegistFinish(boolean isSuccess, int backCode, String email, String password) {
        // On success the returned email and password go straight into login; the progress state is
        // left alone until the chain ends.
        if(isSuccess){
            login(email, password);
        }else{
            refreshViewSafe();
            SLLog.e(TAG,"register failed!!!!");
            // UCENTER_TWO gets the email-already-registered alert; other codes become a number
            // shown after the server-busy text: server error -1, parameter error 1, other error 3,
            // any unlisted code 0. For example UCENTER_OTHER_ERROR shows the busy text, two spaces
            // and 3.
            if(backCode == SLUiCode.UCENTER_TWO.getCode()){
                SLCommonUtility.showAlertDialogWithOkSafe(this,getString(R.string.info_email_isregisted));
            }else{
                int intCode = 0;
                if(backCode == SLUiCode.UCENTER_SERVIER_ERROR.getCode()){
                    intCode = -1;
                }else if(backCode == SLUiCode.UCENTER_SUB_PARAM_ERROR.getCode()){
                    intCode = 1;
                }else if(backCode == SLUiCode.UCENTER_OTHER_ERROR.getCode()){
                    intCode = 3;
                }
                showToastSafe(getResources().getString(R.string.toast_server_busy) + "  " + intCode, Toast.LENGTH_SHORT);
            }
        }
    }

    private void login(String email , String password){
        // Stores the credentials in fields before starting SLLoginTask, since the later callbacks
        // read them from there.
        mUsername = email;
        mPassword = password;
        SLLoginTask request = new SLLoginTask();
        request.setEmail(email);
        request.setPassword(password);
        request.setListener(this);
        request.executeLongTask();
    }

    @Override
    public void onLogInFinish(boolean isSuccess, String userId, String userName, String loginTonkenId,
                              String UCenterServer, String SLApiServer, int backCode, int gret) {
        if(isSuccess){
            // A gret of 100 sends the flow through a second login: the API server returned here
            // becomes the remote login URL before SLRemoteLoginTask is built, and nothing is
            // stored until that login succeeds. Any other gret saves email, password and token at
            // once.
            if(gret == 100){
                SLWebUrl.getInstance().setRemoteLoginUrl(SLApiServer );
                SLRemoteLoginTask request = new SLRemoteLoginTask();
                request.setEmail(mUsername);
                request.setPassword(mPassword);
                request.setListener(this);
                request.executeLongTask();
            }else{
                mSpUtils.putString("EMAIL", mUsername);
                mSpUtils.putString("FILED_PASSWORD", mPassword);
                mSpUtils.putString("COOKING", loginTonkenId);
                getUserInfo();
            }
        }else{
            // A failed login leaves the stored token as it is, while the later failures blank it;
            // both return to the login screen.
            refreshViewSafe();
            SLLog.e(TAG,"login failed!!!!");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    private void getUserInfo(){
        SLGetUserInfoTask request = new SLGetUserInfoTask();
        request.setListener(this);
        request.executeLongTask();
    }

    @Override
    public void onGetUserInfoFinish(boolean isSuccess , int backCode , SLUserInfo userInfo) {
        if(isSuccess){
            getCloudDevices();
        }else{
            refreshViewSafe();
            SLLog.e(TAG,"getUserInfo failed!!!!");
            // Each failure from this step on writes an empty token before going back to the login
            // screen.
            mSpUtils.putString("COOKING", "");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    private void getCloudDevices(){
        SLGetCloudDeviceListTask request = new SLGetCloudDeviceListTask();
        request.setListener(this);
        request.executeLongTask();
    }
    @Override
    public void onGetCloudDeviceFinish(boolean isSuccess , int backCode ,ArrayList<SLCloudDevice> backCloudDevices) {
        if(isSuccess){
            // The device list is handed to SLDeviceManager before the scene request starts, so
            // both are stored by the time onGetSceneList picks the next screen.
            SLDeviceManager.getInstance().setCloudDevices(backCloudDevices);
            getSceneList();
        }else{
            refreshViewSafe();
            SLLog.e(TAG,"getCloudDevices failed!!!!");
            mSpUtils.putString("COOKING", "");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    private void getSceneList(){
        SLGetSceneListTask request = new SLGetSceneListTask();
        request.setListener(this);
        request.executeLongTask();
    }
    @Override
    public void onGetSceneList(boolean isSuccess , int backCode , ArrayList<SLSceneInfo> backList) {
        // Called first on both branches, since this callback ends the chain either way.
        refreshViewSafe();
        if(isSuccess){
            SLDeviceManager.getInstance().setScenesInfo(backList);
            // If SLDeviceManager reports no scenes after the list is stored, the user goes to
            // scene creation with isFromRegisterOrLogin set to true; otherwise to SLMainActivity.
            // Both branches finish this activity.
            if(SLDeviceManager.getInstance().getScenes().size()==0){
                Intent intent = new Intent(this,SLAddSceneChoseSceneActivity.class);
                intent.putExtra("isFromRegisterOrLogin", true);
                startActivity(intent);
                finish();
            }else{
                jumpActivityFinishSelf(SLMainActivity.class);
            }
        }else{
            SLLog.e(TAG,"getSceneList failed!!!!");
            mSpUtils.putString("COOKING", "");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    private void jumpStatementActivity(String url){
        // Passes the page address in the LOAD_URL extra and does not finish, so back returns to
        // the filled-in form.
        Intent intent = new Intent(this, SLStatementActivity.class);
        intent.putExtra("LOAD_URL", url);
        startActivity(intent);
    }

    @Override
    public void onRemoteLogInFinish(boolean isSuccess, String userId, String userName, String loginTonkenId,
                                    String UCenterServer, String SLApiServer, int backCode) {

        if(isSuccess){

            // Saves the same three preference values as the direct login path, then replaces the
            // user center and API base URLs with the servers from this response before requesting
            // user info.
            mSpUtils.putString("EMAIL", mUsername);
            mSpUtils.putString("FILED_PASSWORD", mPassword);
            mSpUtils.putString("COOKING", loginTonkenId);
            SLWebUrl.getInstance().setUcenterBaseUrl(UCenterServer);
            SLWebUrl.getInstance().setC02BaseUrl(SLApiServer);
            getUserInfo();
        }else{
            refreshViewSafe();
            SLLog.e(TAG,"login failed!!!!");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }

    }

}
