/*
 * Lets the user log in to a music service on a smart device on the local network: the intent's
 * "device_uuid" picks the device and "music_service_id" picks the service. initComponents finds
 * the device and its IP address, then chooses the logo, prompt and labels for id 1000 or 37. The
 * login button starts the matching AsyncTask. The 1000 path posts a form and reads a plain-text
 * reply in parseResult; the 37 path posts a form and, on HTTP 200, sends a GET whose JSON reply
 * parseSuccessResponse reads. Failures end in showFailDialog or an inline error in mShowInfo;
 * success shows a centred toast and finishes.
 */
package com.galnetia.pulseflex.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLRequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the layouts inflated here with a null parent: the content view, the
 * toast views and the dialog view.
 */
@SuppressLint("InflateParams")
public class SLThirdPartyLoginActivity extends SLBaseActivity {

    private static final String TAG = "SLThirdPartyLogin";
    private EditText mUserName;
    private EditText mPassword;
    private TextView mShowInfo;
    private TextView mTxtTitle;
    private Button mBtnLogin;
    /**
     * Read from the intent with -1 when absent; only 1000 and 37 have branches, and any other
     * value leaves the login button without an action.
     */
    private int mLoginServiceId;
    /**
     * Host part of every request URL, placed between SLConstants.HTTP and a path constant; taken
     * from the device in initComponents and replaceable through setIpAdress.
     */
    private String mIPAddress;
    private String mSsid;
    private SLSmartDevice mSmartDevice;
    private boolean isZone;
    private SLZone mSLZone;
    /**
     * Shared by both input fields, so typing in either one hides and clears the error that
     * showUsernameOrPwdError put in mShowInfo; it does nothing while that view is hidden.
     */
    private TextWatcher mWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mShowInfo.getVisibility() == View.VISIBLE) {
                mShowInfo.setVisibility(View.GONE);
                mShowInfo.setText("");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onInit() {

    }

    @Override
    protected void onLoadData() {

    }

    /**
     * Only the back button is handled; it closes the screen without sending anything.
     */
    @Override
    protected void onTitleBarBtnClick(View v,
            SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {

        if (titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
            finish();
        }

    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        SLTitleBarConfig conf = new SLTitleBarConfig();
        conf.setShowTitleBar(true);
        conf.setShowTextInTitleBar(true);
        conf.setShowLeftBtnInTitleBar(true);
        conf.setTxtOnTitleBar(getResources().getString(R.string.connect));
        conf.setLeftBtnInTitleBarBkgResId(R.drawable.back);
        return conf;
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.activity_login_service,
                null);
        initComponents(view);
        return view;
    }

    @Override
    protected void onRefreshView() {

    }

    /**
     * Dismisses the progress dialog when the screen stops; a running task is not cancelled, so its
     * onPostExecute still runs later.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgressDialog();
    }

    /**
     * Asks SLSmartDeviceController first; only on null does it scan the master devices from
     * SLZoneController, comparing uuids case-insensitively. It returns the first match, or null
     * when neither source knows the uuid.
     */
    private SLSmartDevice getSmartDeviceOfUuid(String deviceUuid) {
        SLSmartDevice smartDevice = SLSmartDeviceController.getInstance()
                .getSmartDevice(deviceUuid);
        if (smartDevice == null) {
            List<SLSmartDevice> masSmartDeviceList = SLZoneController
                    .getInstance().getAllMasterSmartDevices();
            for (SLSmartDevice masterSmartDevice : masSmartDeviceList) {
                if (deviceUuid.equalsIgnoreCase(masterSmartDevice.getUuid())) {
                    smartDevice = masterSmartDevice;
                    break;
                }
            }
        }
        return smartDevice;
    }

    private void initComponents(View view) {
        String smartDeviceUuid = getIntent().getStringExtra("device_uuid");
        mSmartDevice = getSmartDeviceOfUuid(smartDeviceUuid);
        // Without a device there is no address to post to, so the activity finishes and the early
        // return skips all view setup below.
        if (mSmartDevice == null) {
            finish();
            SLLog.i(TAG, "mSmartDevice = null");
            return;
        }

        mIPAddress = mSmartDevice.getIpAddress();
        mLoginServiceId = getIntent().getIntExtra("music_service_id", -1);

        // Stays 0 for ids other than 1000 and 37, so the logo gets no image in that case.
        int resId = 0;
        String hintUserName = null;
        // String.format fills this prompt with the service's display name in each branch; for
        // other ids it is shown as loaded.
        String txt = getResources().getString(R.string.add_music_service_prompt);
        // Holds the password label text, which ends up in the password label at the end of this
        // method.
        String username = getResources().getString(R.string.password);

        switch (mLoginServiceId) {
        case 1000:
            resId = R.drawable.spotify;
            txt = String.format(
                    txt,
                    getResources().getString(
                            R.string.music_service_spotify));
            hintUserName = getResources()
                    .getString(R.string.account);
            break;
        case 37:
            resId = R.drawable.playlist_dezzer;
            txt = String.format(
                    txt,
                    getResources().getString(
                            R.string.music_service_deezer));
            hintUserName = getResources()
                    .getString(R.string.ActivityLoginHintEmail);
            break;
        default:
            break;

        }

        TextView register = (TextView) view.findViewById(R.id.register_tv);
        register.setVisibility(View.INVISIBLE);
        register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        TextView loginPromptTv = (TextView) view
                .findViewById(R.id.third_party_text_view);
        loginPromptTv.setText(txt);

        mBtnLogin = (Button) view.findViewById(R.id.third_party_login);
        mBtnLogin.setOnClickListener(mLoginOnClickListener);

        ImageView cover = (ImageView) view.findViewById(R.id.third_party_logo);
        cover.setImageResource(resId);

        mUserName = (EditText) view.findViewById(R.id.third_party_username);
        mUserName.setOnFocusChangeListener(mUserNameOnFocusChangeListener);
        // For id 1000 the focus listener set just above is removed again and the hint is cleared.
        if (mLoginServiceId == 1000) {
            mUserName.setOnFocusChangeListener(null);
            mUserName.setHint(null);
        }

        mPassword = (EditText) view.findViewById(R.id.third_party_password);

        mShowInfo = (TextView) view.findViewById(R.id.third_party_info);

        // Both fields get the same watcher, so editing either one clears a shown error.
        mUserName.addTextChangedListener(mWatcher);
        mPassword.addTextChangedListener(mWatcher);

        TextView email = (TextView) view.findViewById(R.id.email);
        email.setText(hintUserName);

        TextView password = (TextView) view.findViewById(R.id.password);
        password.setText(username);
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Creates a new task on each click, because an AsyncTask instance can be executed only once.
     */
    private OnClickListener mLoginOnClickListener = new OnClickListener() {

        public void onClick(View v) {
            switch (mLoginServiceId) {
            case 1000:
                new setSpotifyInfo().execute();
                break;
            case 37:
                new setDeezerInfo().execute();
                break;
            default:
                break;

            }

        }
    };

    private OnFocusChangeListener mUserNameOnFocusChangeListener = new OnFocusChangeListener() {

        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * Field values are copied in onPreExecute, on the UI thread, because doInBackground runs on a
     * worker thread where views must not be touched.
     */
    private class setSpotifyInfo extends AsyncTask<Void, Void, String> {

        String userName;
        String password;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(null);
            userName = mUserName.getText().toString();
            password = mPassword.getText().toString();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Posts UserName and Password as a URL-encoded form; the body is returned only for
            // status 200. Any other status or any exception yields null, and the connection
            // manager is shut down in finally on every path.
            String url = SLConstants.HTTP + mIPAddress
                    + SLConstants.SET_SPOTIFY_LOGIN_URL;
            SLLog.d("hxx", "spotify login url: " + url);
            HttpPost httppost = new HttpPost(url);
            DefaultHttpClient client = new DefaultHttpClient();

            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
                nvps.add(new BasicNameValuePair("UserName", userName));
                nvps.add(new BasicNameValuePair("Password", password));
                httppost.setEntity(new UrlEncodedFormEntity(nvps));
                HttpResponse response = client
                        .execute(httppost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity());
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means no 200 reply arrived; otherwise parseResult decides between
            // success, a credential error and the fail dialog.
            if (result != null) {
                SLLog.d("hxx", "spotify login result: " + result);
                parseResult(result);
            } else {
                showFailDialog();
            }

        }

    }

    /**
     * Unlike setSpotifyInfo, this task returns the HttpResponse itself, and onPostExecute checks
     * only its status line; the body is never read.
     */
    private class setDeezerInfo extends
            AsyncTask<Void, Void, HttpResponse> {

        String userName;
        String password;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(null);
            userName = mUserName.getText().toString();
            password = mPassword.getText().toString();
        }

        @Override
        protected HttpResponse doInBackground(Void... params) {

            String url = SLConstants.HTTP + mIPAddress
                    + SLConstants.SET_DEEZER_URL + SLConstants.DEEZER_LOGIN;
            HttpPost httppost = new HttpPost(url);
            HttpResponse response = null;
            DefaultHttpClient client = new DefaultHttpClient();

            try {
                List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
                // The user name goes out under the key "userId" here, while setSpotifyInfo sends
                // it under "UserName".
                nvps.add(new BasicNameValuePair("userId", userName));
                nvps.add(new BasicNameValuePair("Password", password));
                httppost.setEntity(new UrlEncodedFormEntity(nvps));
                response = client.execute(httppost);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }

            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            if (result != null) {
                // A 200 here only starts the second step; the progress dialog stays up until
                // getDeezerInfo's reply decides the outcome.
                if (result.getStatusLine().getStatusCode() == 200) {
                    getDeezerInfo();
                } else {
                    showFailDialog();
                    SLLog.d("hxx", "setDeezerInfo-- getStatusCode != 200");
                }
            } else {
                showFailDialog();
                SLLog.d("hxx", "setDeezerInfo-- result == null");
            }
        }

    }

    /**
     * Replaces the address taken from the device; the URLs are built when a request starts, so
     * only requests started afterwards use the new value.
     */
    public void setIpAdress(String ipAdress) {
        mIPAddress = ipAdress;
    }

    /**
     * Sends a GET through SLRequestHandler. The success callback hands the body to
     * parseSuccessResponse; a Volley error shows the fail dialog.
     */
    private void getDeezerInfo() {
        String url = SLConstants.HTTP + mIPAddress
                + SLConstants.GET_DEEZER_URL;
        SLRequestHandler.getInstance().sendRequest(Method.GET, url,
                new SLRequestHandler.RequestCompletedCallback() {
                    @Override
                    public void onSuccess(String response) {
                        SLLog.i("zxx", "get deezer info result : " + response);
                        parseSuccessResponse(response);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        showFailDialog();
                        SLLog.d("hxx", "getDeezerInfo-- onFailure");
                    }
                });
    }

    /**
     * A "Message" key means failure: text equal to the user_not_loggedin string resource gives the
     * inline credential error, and any other text gives the fail dialog. A "Login Information" key
     * means success.
     */
    private void parseSuccessResponse(String jsonStr) {
        try {
            JSONObject obj = new JSONObject(jsonStr);
            if (obj.has("Message")) {
                String message = obj.getString("Message");
                if (TextUtils.equals(message,
                        getString(R.string.user_not_loggedin))) {
                    showUsernameOrPwdError();
                    SLLog.d("hxx", "getDeezerInfo, message= " + message);
                } else {
                    showFailDialog();
                    SLLog.d("hxx", "obj.has(Message) -- else");
                }
            } else if (obj.has("Login Information")) {
                // The toast uses a custom centred view; since the system shows toasts, it stays
                // visible after finish() closes the screen.
                View view = LayoutInflater.from(this).inflate(
                        R.layout.layout_toast_custom, null);
                TextView textView = (TextView) view
                        .findViewById(R.id.line_one);
                textView.setText(R.string.prompt_deezer_successful);
                Toast toast = new Toast(this);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(view);
                toast.show();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the progress dialog first. SLCommonUtility.getDialog builds a one-button dialog;
     * if it returns null nothing is shown, otherwise OK dismisses it.
     */
    private void showFailDialog() {
        dismissProgressDialog();
        View dialogView = View.inflate(this,
                R.layout.dialog_one_button_prompt, null);
        TextView tvPromptMsg = (TextView) dialogView
                .findViewById(R.id.tv_prompt_msg);
        Button btnOK = (Button) dialogView.findViewById(R.id.btn_ok);
        tvPromptMsg.setText(R.string.third_party_login_fail_prompt_msg);
        final Dialog dialog = SLCommonUtility.getDialog(this, dialogView);
        if (dialog != null) {
            btnOK.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Fills the info_username_pwd_error format with the account label (1000) or the email account
     * label (37). Other ids give an empty prompt. The message stays until mWatcher clears it on
     * the next edit.
     */
    private void showUsernameOrPwdError() {
        dismissProgressDialog();
        String prompt = "";
        switch (mLoginServiceId) {
        case 1000:
            prompt = String.format(getString(R.string.info_username_pwd_error),
                    getString(R.string.account));
            break;
        case 37:
            prompt = String.format(getString(R.string.info_username_pwd_error),
                    getString(R.string.email_account));
            break;
        default:
            break;

        }
        mShowInfo.setVisibility(View.VISIBLE);
        mShowInfo.setText(prompt);
    }

    private void parseResult(String result) {
        // The status code is the second-to-last field of the response
        String[] temp = result.split("qwhgpstgriz");
        // Fewer than two pieces means the separator never appeared, so there is no code to read.
        if (temp.length < 2) {
            showFailDialog();
            return;
        }
        String code = temp[temp.length - 2];
        int intCode;
        try {
            // Integer.valueOf does not trim, so a piece such as " 2" throws and falls through to
            // the fail dialog.
            intCode = Integer.valueOf(code);
        } catch (NumberFormatException e) {
            showFailDialog();
            return;
        }
        SLLog.d("hxx", "intCode= " + intCode);
        // 1 shows the success toast and finishes, 2 shows the inline credential error, and 0 and 3
        // to 6 show the fail dialog.
        switch (intCode) {
        case 1:
            View view = LayoutInflater.from(this).inflate(
                    R.layout.layout_toast_custom, null);
            TextView textView = (TextView) view
                    .findViewById(R.id.line_one);
            textView.setText(R.string.prompt_spotify_successful);
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
            finish();
            break;
        case 2:
            showUsernameOrPwdError();
            break;
        case 0:
        case 3:
        case 4:
        case 5:
        case 6:
            showFailDialog();
            break;
        }
    }

}
