/*
 * Runs the sign-up screen, which has a phone tab, an email tab and an agreement checkbox that
 * depends on the system language. Text and checkbox listeners all lead to setBtnRegisterEnable, so
 * the register button follows the inputs. The phone path only validates the number and hands it to
 * SLRegisterByPhone2Activity. The email path validates locally, then chains background tasks
 * through listener callbacks: register, login (with an optional remote login), user info, cloud
 * device list and scene list. Credentials kept during login are reused by the remote-login step; a
 * failure after registration ends on the login screen, while full success opens either the scene
 * chooser or the main screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SLRegister2Activity extends SLBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,TextWatcher, SLRegisterTask.RegistListener, SLLoginTask.LoginListener,
        SLRemoteLoginTask.RemoteLoginListener, SLGetUserInfoTask.GetUserInfoListener,
        SLGetCloudDeviceListTask.GetCloudDeviceListListener,
        SLGetSceneListTask.GetSceneListListener {
    private static final String TAG = SLRegister2Activity.class.getSimpleName();

    private RelativeLayout mRlAgreeProtocolEn;
    private RelativeLayout mRlAgreeProtocolCn;
    private TextView mTvPhoneRegister;
    private TextView mTvEmailRegister;

    private static final int TYPE_LAYOUT_PHONE = 0; // 手机
    private static final int TYPE_LAYOUT_EMAIL = 1; // 邮箱
    /**
     * Holds which tab is active, TYPE_LAYOUT_PHONE or TYPE_LAYOUT_EMAIL. It picks both the
     * register path in register() and the enabling rules in setBtnRegisterEnable.
     */
    private int typeLayout;
    private LinearLayout mLlPhoneRegister;
    private LinearLayout mLlEmailRegister;
    private EditText mEtPhoneNumber;
    private EditText mEtInputEmail;
    private EditText mEtInputPassword;
    private EditText mEtInputPasswordConfirm;
    private Button mBtnRegister;

    private CheckBox mCbAgreeProtocol;
    private CheckBox mCbAgreeProtocolCn;
    private TextView mTvUserProtocol;
    private TextView mTvDisclaimer;
    private TextView mTvUserProtocolCn;
    private TextView mTvDisclaimerCn;
    /**
     * True only when the system language code equals "zh_cn", ignoring case. It selects which
     * agreement row, checkbox and link pair is used everywhere else.
     */
    private boolean isZhCn;
    private TextView mTvBottomToLogin;

    /**
     * Kept by login() so that the remote-login step and the saved preferences use the same values
     * the register task returned.
     */
    private String mUsername, mPassword;

    private SLSpUtils mSpUtils;
    private static final String PRIVACY_POLICY_URL = "http://us.lighting.example/content/privacy-policy";
    private static final String TERMS_SERVICE_URL = "http://us.lighting.example/content/term-service";
    private static final String PRIVACY_POLICY_CN_URL = "http://www.lighting.example/wap-page.php?id=0&ctl=wapindex&pageid=footerprvate";
    private static final String TERMS_SERVICE_CN_URL = "http://www.lighting.example/wap-page.php?id=0&ctl=wapindex&pageid=footerlaw";



    /**
     * Static handle to the latest instance. It is set when the view is built, cleared in onDestroy
     * and read through getInstance().
     */
    private static SLRegister2Activity INSTANCE = null;

    @Override
    protected void onInit() {
        mSpUtils = SLSpUtils.getInstance();
        String currentSystemLanguageCode = SLTools.getCurrentSystemLanguageCode();
        // Any other code leaves isZhCn false, and a null code does too, since
        // equalsIgnoreCase(null) returns false. onCreateSubActivityView reads this flag, so it has
        // to be set before the view is built.
        if ("zh_cn".equalsIgnoreCase(currentSystemLanguageCode)) {
            isZhCn = true;
        }
    }

    @Override
    protected void onLoadData() {

    }

    @Override
    protected void onRefreshView() {
        // Works as a toggle: a showing progress dialog is dismissed, otherwise one with an empty
        // message is shown. Calls must come in pairs for the dialog to end up hidden.
        if (mProgressDilag != null && mProgressDilag.isShowing()) {
            dismissProgressDialog();
        } else {
            showProgressDialog("");
        }
    }

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(false);
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        INSTANCE = this;
        View inflate = View.inflate(this, R.layout.activity_register2, null);

        mRlAgreeProtocolEn = (RelativeLayout) inflate.findViewById(R.id.ll_agreeProtocol_en);
        mRlAgreeProtocolCn = (RelativeLayout) inflate.findViewById(R.id.ll_agreeProtocol_cn);
        // Only one agreement row is visible, chosen by isZhCn.
        mRlAgreeProtocolEn.setVisibility(isZhCn ? View.GONE : View.VISIBLE);
        mRlAgreeProtocolCn.setVisibility(isZhCn ? View.VISIBLE : View.GONE);

        mTvPhoneRegister = (TextView) inflate.findViewById(R.id.tv_phone_register);
        mTvEmailRegister = (TextView) inflate.findViewById(R.id.tv_email_register);
        // A tab's enabled state marks it as inactive. Phone starts active (disabled) and email
        // inactive, and switchRegisterLayout depends on this because it flips these states rather
        // than setting them.
        mTvPhoneRegister.setEnabled(false);
        mTvEmailRegister.setEnabled(true);
        mTvPhoneRegister.setOnClickListener(this);
        mTvEmailRegister.setOnClickListener(this);

        typeLayout = TYPE_LAYOUT_PHONE;
        mLlPhoneRegister = (LinearLayout) inflate.findViewById(R.id.ll_phone_register);
        mLlEmailRegister = (LinearLayout) inflate.findViewById(R.id.ll_email_register);
        mEtPhoneNumber = (EditText) inflate.findViewById(R.id.et_phone_number);
        mEtInputEmail = (EditText) inflate.findViewById(R.id.et_input_email);
        mEtInputPassword = (EditText) inflate.findViewById(R.id.et_input_password);
        mEtInputPasswordConfirm = (EditText) inflate.findViewById(R.id.et_input_password_confirm);
        mBtnRegister = (Button) inflate.findViewById(R.id.btn_register);
        mBtnRegister.setOnClickListener(this);

        mCbAgreeProtocol = (CheckBox) inflate.findViewById(R.id.cb_agreeProtocol);
        mCbAgreeProtocolCn = (CheckBox) inflate.findViewById(R.id.cb_agreeProtocol_cn);
        mTvUserProtocol = (TextView) inflate.findViewById(R.id.tv_userProtocol);
        mTvDisclaimer = (TextView) inflate.findViewById(R.id.tv_disclaimer);
        mTvUserProtocolCn = (TextView) inflate.findViewById(R.id.tv_userProtocol_cn);
        mTvDisclaimerCn = (TextView) inflate.findViewById(R.id.tv_disclaimer_cn);
        mTvBottomToLogin = (TextView) inflate.findViewById(R.id.tv_bottomToLogin);
        mTvBottomToLogin.setOnClickListener(this);

        // Listeners go only to the visible language's checkbox and links. setBtnRegisterEnable
        // reads the same checkbox, so the hidden one never affects the button.
        if (isZhCn) {
            mCbAgreeProtocolCn.setOnCheckedChangeListener(this);
            mTvUserProtocolCn.setOnClickListener(this);
            mTvDisclaimerCn.setOnClickListener(this);
        } else {
            mCbAgreeProtocol.setOnCheckedChangeListener(this);
            mTvUserProtocol.setOnClickListener(this);
            mTvDisclaimer.setOnClickListener(this);
        }

        // Every edit in any of the four fields rechecks the button state through onTextChanged.
        mEtPhoneNumber.addTextChangedListener(this);
        mEtInputEmail.addTextChangedListener(this);
        mEtInputPassword.addTextChangedListener(this);
        mEtInputPasswordConfirm.addTextChangedListener(this);
        // Drops a whole inserted chunk, not just part of it, by returning an empty replacement
        // when SLTools.isCN reports true for it; otherwise the input is kept unchanged. setFilters
        // replaces the field's existing filter array.
        mEtInputPassword.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (SLTools.isCN(source.toString())) {
                    return "";
                } else {
                    return source;
                }
            }
        }
        });
        // Caps the password at the watcher's default of 15 characters.
        mEtInputPassword.addTextChangedListener(new MAXLengthWatcher(this, mEtInputPassword));
        mEtInputPasswordConfirm.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (SLTools.isCN(source.toString())) {
                    return "";
                } else {
                    return source;
                }
            }
        }
        });
        // Applies the same 15-character cap to the confirmation field.
        mEtInputPasswordConfirm.addTextChangedListener(new MAXLengthWatcher(this, mEtInputPasswordConfirm));

        // Sets the initial button state; while the fields are empty this leaves the button
        // disabled.
        setBtnRegisterEnable();

        return inflate;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottomToLogin:
                jumpActivityFinishSelf(SLLoginActivity.class);
                break;
            case R.id.tv_userProtocol:
                jumpStatementActivity(PRIVACY_POLICY_URL);
                break;
            case R.id.tv_disclaimer:
                jumpStatementActivity(TERMS_SERVICE_URL);
                break;
            // Network is checked here and, for email, checked again in registerByEmail just before
            // the task starts.
            case R.id.btn_register:
                if (NetManager.getInstance().isCurrentNetAvailable()) {
                    register();
                } else {
                    showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.tv_phone_register:
                // Clicks only arrive on the enabled, inactive tab, so each tab click switches the
                // layout exactly once.
                typeLayout = TYPE_LAYOUT_PHONE;
                switchRegisterLayout();
                setBtnRegisterEnable();
                break;
            case R.id.tv_email_register:
                typeLayout = TYPE_LAYOUT_EMAIL;
                switchRegisterLayout();
                setBtnRegisterEnable();
                break;
            case R.id.tv_userProtocol_cn:
                jumpStatementActivity(PRIVACY_POLICY_CN_URL);
                break;
            case R.id.tv_disclaimer_cn:
                jumpStatementActivity(TERMS_SERVICE_CN_URL);
                break;
            default:
                break;
        }
    }

    private void register() {
        // Routes by the active tab; any other value does nothing.
        switch (typeLayout) {
            case TYPE_LAYOUT_PHONE:
                registerByPhone();
                break;
            case TYPE_LAYOUT_EMAIL:
                registerByEmail();
                break;
            default:
                break;
        }
    }

    private void registerByEmail() {
        // All three values are trimmed, so surrounding spaces neither count toward the length
        // check nor break the match.
        String email = mEtInputEmail.getText().toString().trim();
        String password = mEtInputPassword.getText().toString().trim();
        String confirmPwd = mEtInputPasswordConfirm.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure: email format, password match
        // (shown in a dialog), length of at least 6, then network.
        if (!isValidEmail(email)) {
            showToastSafe(R.string.info_input_valid_email, Toast.LENGTH_SHORT);
        } else if (!TextUtils.equals(password, confirmPwd)) {
            new AlertDialog.Builder(this).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setMessage(R.string.info_password_two_error).create().show();
        } else if (password.length() < 6) {
            showToastSafe(R.string.toast_new_password_not_less_six, Toast.LENGTH_SHORT);
        } else if (NetManager.getInstance().isCurrentNetAvailable()) {
            // Called before the task starts; each later end point of the chain calls
            // refreshViewSafe again.
            refreshViewSafe();

            SLRegisterTask request = new SLRegisterTask();
            request.setEmail(email);
            request.setPassword(password);
            // The email also serves as the nickname.
            request.setNickname(email);
            request.setListener(this);
            request.executeLongTask();

        } else {
            showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
        }
    }

    private void registerByPhone() {
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        // The area code is fixed; only the number comes from the field.
        String areaCode = "+86";
        // An invalid number is ignored with no message. This screen is not finished, so it stays
        // under the phone activity.
        if (isValidPhoneNumber(phoneNumber)) {
            Intent intent = new Intent(this, SLRegisterByPhone2Activity.class);
            intent.putExtra("areaCode", areaCode);
            intent.putExtra("phoneNumber", phoneNumber);
            startActivity(intent);
        }
    }

    /**
     * 邮箱格式是否正确
     */
    private boolean isValidEmail(String email){
        // matches() requires the whole string to fit Patterns.EMAIL_ADDRESS, not just a substring.
        Pattern p = Patterns.EMAIL_ADDRESS;
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 电话号码格式是否正确
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        // As with email, the whole trimmed string must fit Patterns.PHONE.
        Pattern p = Patterns.PHONE;
        Matcher m = p.matcher(phoneNumber);
        return m.matches();
    }

    /**
     * 跳转Activity，并结束自己
     */
    private void jumpActivityFinishSelf(Class<?> cls) {
        // Used for the exits to login and main, so this screen does not stay on the back stack
        // behind them.
        startActivity(new Intent(this, cls));
        finish();
    }

    /**
     * 条款条约Activity
     */
    private void jumpStatementActivity(String url) {
        Intent intent = new Intent(this, SLStatementActivity.class);
        // The URL travels in the "LOAD_URL" extra. The statement screen opens on top and this
        // screen stays.
        intent.putExtra("LOAD_URL", url);
        startActivity(intent);

    }

    /**
     * Trims an EditText back to maxLength characters after each change and shows a toast at most
     * once per 2 seconds. It must be added to the same EditText passed in, because it reads that
     * field's cursor.
     */
    public static class MAXLengthWatcher implements TextWatcher {
        private int maxLength = 15;
        private EditText mEditText;
        private Context context;

        /**
         * selectionEnd holds the cursor end captured on each over-limit change; lastTimeMillis
         * throttles the toast.
         */
        int selectionEnd = 0;
        long lastTimeMillis = 0;

        public MAXLengthWatcher(Context context, EditText editText, int maxLength) {
            this.mEditText = editText;
            this.context = context;
            this.maxLength = maxLength;
        }

        /**
         * Keeps the default maxLength of 15.
         */
        public MAXLengthWatcher(Context context, EditText editText) {
            this.mEditText = editText;
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s)) {
                // The check uses >=, so reaching exactly maxLength also runs the block. With 15
                // characters and a limit of 15, delete(15, 15) removes nothing, but the toast can
                // still show.
                if (s.length() >= maxLength) {
                    selectionEnd = mEditText.getSelectionEnd();
                    // cursor before the limit: cut the overflowing tail instead
                    int deleteEnd = selectionEnd > maxLength ? selectionEnd : s.length();
                    // Example with a limit of 15: typing a 16th character at the end gives cursor
                    // 16, so delete(15, 16) drops it. Typing it at cursor 5 gives deleteEnd 16, so
                    // the last character is cut. Deleting from the Editable re-enters
                    // afterTextChanged with the shorter text.
                    s.delete(maxLength, deleteEnd);
                    // The 2000 ms window belongs to each watcher instance, so each field throttles
                    // on its own, and the re-entrant call after a delete falls inside the window.
                    if (System.currentTimeMillis() - lastTimeMillis > 2000) {
                        lastTimeMillis = System.currentTimeMillis();
                        Toast.makeText(context, context.getText(R.string.edittext_maxlength), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /**
     * 切换手机注册与邮箱注册布局
     */
    private void switchRegisterLayout() {
        // Flips all four states instead of setting them from typeLayout. The two tabs and the two
        // layouts therefore stay opposite only if they start opposite.
        mTvPhoneRegister.setEnabled(!mTvPhoneRegister.isEnabled());
        mTvEmailRegister.setEnabled(!mTvEmailRegister.isEnabled());
        mLlPhoneRegister.setVisibility(mLlPhoneRegister.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mLlEmailRegister.setVisibility(mLlEmailRegister.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        // The enabled (inactive) tab gets white at alpha 70 of 255, about 27% opaque; the active
        // tab is solid white.
        mTvPhoneRegister.setTextColor(mTvPhoneRegister.isEnabled() ? Color.argb(70, 255, 255, 255) : Color.WHITE);
        mTvEmailRegister.setTextColor(mTvEmailRegister.isEnabled() ? Color.argb(70, 255, 255, 255) : Color.WHITE);
    }

    /**
     * 设置注册按钮是否可用状态
     */
    private void setBtnRegisterEnable() {
        // The initial true in isChecked is always overwritten by one of the two checkboxes.
        boolean isEnable = false;
        boolean isChecked = true;
        if (isZhCn) {
            isChecked = mCbAgreeProtocolCn.isChecked();
        } else {
            isChecked = mCbAgreeProtocol.isChecked();
        }
        switch (typeLayout) {
            // Phone mode needs the agreement and exactly 11 characters after trimming; the
            // password fields are ignored. For example, a 10-character number keeps the button
            // disabled even with the box checked.
            case TYPE_LAYOUT_PHONE:
                boolean isEtPhoneNumberEmpty = TextUtils.isEmpty(mEtPhoneNumber.getText().toString().trim());
                isEnable = !isEtPhoneNumberEmpty && isChecked
                        && (mEtPhoneNumber.getText().toString().trim().length()==11);
                break;
            // Email mode only checks that the three fields are filled and the agreement is
            // checked. Format, password match and the 6-character minimum are checked later in
            // registerByEmail.
            case TYPE_LAYOUT_EMAIL:
                boolean isEtInputEmailEmpty = TextUtils.isEmpty(mEtInputEmail.getText().toString().trim());
                boolean isEtInputPasswordEmpty = TextUtils.isEmpty(mEtInputPassword.getText().toString().trim());
                boolean isEtInputPasswordConfirmEmpty = TextUtils.isEmpty(mEtInputPasswordConfirm.getText().toString()
                        .trim());
                isEnable = !isEtInputEmailEmpty && !isEtInputPasswordEmpty && !isEtInputPasswordConfirmEmpty &&
                        isChecked;
                break;
            default:
                break;
        }
        mBtnRegister.setEnabled(isEnable);
        // The text colour follows the state, using the same alpha-70 white when disabled.
        mBtnRegister.setTextColor(mBtnRegister.isEnabled() ? Color.WHITE : Color.argb(70, 255, 255, 255));
    }

    /****************************以下为CheckBox监听器*******************************/
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Either checkbox type can reach here, but only the visible one has this listener.
        setBtnRegisterEnable();
    }

    /****************************以下为TextWatcher监听器*******************************/
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Rechecks the button on every edit of any of the four fields.
        setBtnRegisterEnable();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /****************************以下为注册回调处理*******************************/
    @Override
    public void onRegistFinish(boolean result, int backCode, String email, String password) {
        // On success, logs in with the email and password that the task hands back.
        if (result) {
            login(email, password);
        } else {
            refreshViewSafe();
            SLLog.e(TAG, "register failed!!!!");
            // An existing account gets a dialog whose confirm button goes to the login screen;
            // cancel keeps this screen open.
            if (backCode == SLUiCode.UCENTER_TWO.getCode()) {// 手机号、邮箱已存在
                new AlertDialog.Builder(this).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        jumpActivityFinishSelf(SLLoginActivity.class);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setMessage(R.string.info_email_isexits_to_login).create().show();

            } else {
                // Other failures show the busy message with a small code appended: -1 for server
                // error, 1 for parameter error, 3 for other error and 0 for anything else. For
                // example, a parameter error gives the message followed by two spaces and 1.
                int serverErrorCode = 0;
                if (backCode == SLUiCode.UCENTER_SERVIER_ERROR.getCode()) {
                    serverErrorCode = -1;
                } else if (backCode == SLUiCode.UCENTER_SUB_PARAM_ERROR.getCode()) {
                    serverErrorCode = 1;
                } else if (backCode == SLUiCode.UCENTER_OTHER_ERROR.getCode()) {
                    serverErrorCode = 3;
                }
                showToastSafe(getResources().getString(R.string.toast_server_busy) + "  " + serverErrorCode,
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /****************************以下为登录回调处理*******************************/
    private void login(String username, String password) {
        // Stored because onLogInFinish and onRemoteLogInFinish need these values after their tasks
        // complete.
        this.mUsername = username;
        this.mPassword = password;
        SLLoginTask request = new SLLoginTask();
        // The username is the email used at registration.
        request.setEmail(username);
        request.setPassword(password);
        request.setListener(this);
        request.executeLongTask();
    }

    @Override
    public void onLogInFinish(boolean result, String iconUrl, String name, String session, String ucenterServerAddr,
            String appServerAddr, int backCode, int gret) {
        if (result) {
            // When gret equals 100, login continues through SLRemoteLoginTask against
            // appServerAddr and nothing is saved yet. Otherwise the credentials and session are
            // saved and the chain moves on to user info.
            if (gret == 100) {
                SLWebUrl.getInstance().setRemoteLoginUrl(appServerAddr);
                SLRemoteLoginTask task = new SLRemoteLoginTask();
                task.setEmail(mUsername);
                task.setPassword(mPassword);
                task.setListener(this);
                task.executeLongTask();
            } else {
                // EMAIL, FILED_PASSWORD and COOKING are the same keys written after remote login;
                // COOKING is the key that later failures overwrite.
                mSpUtils.putString("EMAIL", mUsername);
                mSpUtils.putString("FILED_PASSWORD", mPassword);
                mSpUtils.putString("COOKING", session);
                getUserInfo();
            }
        } else {
            refreshViewSafe();
            SLLog.e(TAG, "login failed!!!!");
            // Registration already succeeded at this point, so the user is sent to log in by hand.
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    /****************************以下为远程登录回调处理*******************************/
    @Override
    public void onRemoteLogInFinish(boolean result, String iconUrl, String name, String session,
            String ucenterServerAddr, String appServerAddr, int backCode) {
        if (result) {
            mSpUtils.putString("EMAIL", mUsername);
            mSpUtils.putString("FILED_PASSWORD", mPassword);
            mSpUtils.putString("COOKING", session);

            // Remote login also replaces the ucenter and C02 base URLs with the addresses it
            // returned, before the user-info request runs.
            SLWebUrl.getInstance().setUcenterBaseUrl(ucenterServerAddr);
            SLWebUrl.getInstance().setC02BaseUrl(appServerAddr);

            getUserInfo();
        } else {
            refreshViewSafe();
            SLLog.e(TAG, "login failed!!!!");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    /****************************以下为用户信息回调处理*******************************/
    private void getUserInfo() {
        // get user info
        SLGetUserInfoTask request = new SLGetUserInfoTask();
        request.setListener(this);
        request.executeLongTask();
    }

    @Override
    public void onGetUserInfoFinish(boolean result, int backCode, SLUserInfo backUserInfo) {
        // Success moves on to the device list; failure overwrites the saved COOKING value with an
        // empty string before returning to login.
        if (result) {
            getCloudDevices();
        } else {
            refreshViewSafe();
            SLLog.e(TAG, "getUserInfo failed!!!!");
            mSpUtils.putString("COOKING", "");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    /****************************以下为设备列表回调处理*******************************/
    private void getCloudDevices() {
        SLGetCloudDeviceListTask task = new SLGetCloudDeviceListTask();
        task.setListener(this);
        task.executeLongTask();
    }

    @Override
    public void onGetCloudDeviceFinish(boolean result, int backCode, ArrayList<SLCloudDevice> backCloudDevices) {
        if (result) {
            // The device list is stored in the shared SLDeviceManager before scenes are fetched.
            SLDeviceManager.getInstance().setCloudDevices(backCloudDevices);
            getSceneList();

        } else {
            refreshViewSafe();
            SLLog.e(TAG, "getCloudDevices failed!!!!");
            mSpUtils.putString("COOKING", "");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    /****************************以下为场景列表回调处理*******************************/
    private void getSceneList() {
        SLGetSceneListTask task = new SLGetSceneListTask();
        task.setListener(this);
        task.executeLongTask();
    }

    @Override
    public void onGetSceneList(boolean result, int backCode, ArrayList<SLSceneInfo> backSceneList) {
        // Called before branching, so it runs on both outcomes as the last step of the chain.
        refreshViewSafe();
        if (result) {

            SLDeviceManager.getInstance().setScenesInfo(backSceneList);
            // Counts the manager's scenes after storing them. With none, it opens the scene
            // chooser flagged with isFromRegisterOrLogin; otherwise it opens the main screen. Both
            // paths finish this screen.
            if(SLDeviceManager.getInstance().getScenes().size() == 0){
                Intent intent=new Intent(this, SLAddSceneChoseSceneActivity.class);
                intent.putExtra("isFromRegisterOrLogin", true);
                startActivity(intent);
                finish();
            }else{
                jumpActivityFinishSelf(SLMainActivity.class);
            }
        } else {
            SLLog.e(TAG, "getSceneList failed!!!!");
            mSpUtils.putString("COOKING", "");
            jumpActivityFinishSelf(SLLoginActivity.class);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle so getInstance() returns null once this activity is gone.
        INSTANCE = null;
    }

    /**
     * Returns null before the first view is built and after destroy.
     */
    public static SLRegister2Activity getInstance(){
        return INSTANCE;
    }
}
