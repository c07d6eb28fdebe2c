/*
 * Shows a password prompt for one Wi-Fi network and reports the entered password through
 * OnBtnClickListener. Callers set the SSID, BSSID, settings flag, error flag and old password
 * through the setters before the dialog is first shown, because onCreate and initComponents read
 * them only then. The password box is prefilled either with the rejected old password, when the
 * error flag is set, or with the value stored under the SSID key. The confirm button stays
 * disabled until the trimmed text reaches 8 characters.
 */
package com.galnetia.pulseflex.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;

/** 显示自定义的dialog:基站密码dialog */
public class SLConnectWifiDialog extends Dialog {
	private static final String TAG = SLConnectWifiDialog.class.getSimpleName();
	private String mSsid; // 用来保存是哪个wifi需要输入密码，便于保存
	private String mPassword; // 用来保存密码，便于保存
	private boolean isFromSettings;// 判断是否已配网 来自路由的设置,默认为false,来自配网
	private String bssid;
	private boolean isShowErrorInfo;// 是否显示密码错误提示
	private String mOldPassword; // 用来保存原密码，当密码输入错误的时候显示出来
	private Context mContext;
	private OnBtnClickListener mOnBtnClickListener;
	private Button mBtnConfirm;
	private SLPwdEditText mPasswordField; // 密码
	/**
	 * Confirm reads the trimmed password, reports it, then dismisses; cancel dismisses first and
	 * then reports. A listener must be set beforehand, since neither branch checks it for null.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnConfirm:
				mPassword = mPasswordField.getText().toString().trim();
				// 点击确定按钮，回调onConfirmBtnClicked()
				mOnBtnClickListener.onConfirmBtnClicked(mSsid, bssid, mPassword, isFromSettings);
				SLLog.d(TAG, "confirm onclick-- SSID: " + mSsid);
				dismiss();
				break;
			case R.id.btnCancel:
				dismiss();
				// 点击取消，回调给主界面
				mOnBtnClickListener.onCancelBtnClicked();
				break;
			default:
				break;
			}
		}
	};
	private TextView mTxtWifiPwdErrorInfo;
	private TextView mHintTv;

	public SLConnectWifiDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.dialog_connect_wifi);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		SLPulseFlexApp.getInstance();
		// The dialog width is 88% of the screen width taken from the application context,
		// truncated to int: a 1080 px screen gives 950 px.
		int dis = SLPulseFlexApp.getContext().getResources().getDisplayMetrics().widthPixels;
		params.width = (int) (dis * 0.88);
		dialogWindow.setAttributes(params);
		initComponents();
	}

	/** 初始化控件 */
	private void initComponents() {
		mBtnConfirm = (Button) this.findViewById(R.id.btnConfirm);
		// The click listener is attached before setBtnClickable runs below, because
		// setOnClickListener makes the view clickable again and would undo a disabled state set
		// earlier.
		mBtnConfirm.setOnClickListener(mClickListener);
		this.findViewById(R.id.btnCancel).setOnClickListener(mClickListener);
		mPasswordField = (SLPwdEditText) this.findViewById(R.id.password);
		mHintTv = (TextView) this.findViewById(R.id.tv_hint);
		// The layout text of mHintTv is used as a format string, and the SSID wrapped in single
		// quotes fills its placeholder.
		if (mSsid != null) {
			mHintTv.setText(String.format(mHintTv.getText().toString(), "'" + mSsid + "'"));
		} else {
			mHintTv.setText(String.format(mHintTv.getText().toString(), "Dlaneassdad"));
		}

		mTxtWifiPwdErrorInfo = (TextView) this.findViewById(R.id.txt_wifipwd_error_info);
		// On a retry after a wrong password, the stored entry for this SSID is removed, the error
		// text is shown, and the rejected password is put back for editing.
		if (isShowErrorInfo) {
			SLSpUtils.getInstance().removeKey(mSsid);
			mTxtWifiPwdErrorInfo.setVisibility(View.VISIBLE);
			mPasswordField.setText(mOldPassword);
		} else { // 获取wifi密码并显示出来
			String password = SLSpUtils.getInstance().getString(mSsid, "");
			if (!TextUtils.isEmpty(password))
				mPasswordField.setText(password);
		}
		 // 初始化点击按钮事件
		String pw = mPasswordField.getText().toString().trim();
		// Length is counted after trimming, so "1234567 " (seven characters plus a space) keeps
		// confirm disabled while "12345678" enables it.
		setBtnClickable(mBtnConfirm, pw.length() >= 8);

		mPasswordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit hides the wrong-password message and checks the 8-character rule again.
				mTxtWifiPwdErrorInfo.setVisibility(View.GONE);
				String pw = mPasswordField.getText().toString().trim();
				setBtnClickable(mBtnConfirm, pw.length() >= 8);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	private void setBtnClickable(Button btn, boolean clickable) {
		// Disabling removes clickability and dims the white text to alpha 70 of 255; enabling
		// restores full white.
		btn.setClickable(clickable);
		if (clickable) {
			btn.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			btn.setTextColor(Color.argb(70, 255, 255, 255));
		}
	}

	public void setOnCheckWifiPassWordListener(OnBtnClickListener listener) {
		this.mOnBtnClickListener = listener;
	}

	public String getSSid() {
		return mSsid;
	}

	public void setSSid(String sSid) {
		mSsid = sSid;
	}

	public boolean isFromSettings() {
		return isFromSettings;
	}

	public void setFromSettings(boolean isFromSettings) {
		this.isFromSettings = isFromSettings;
	}

	public void setBssid(String bSsid) {
		bssid = bSsid;
	}

	public void setIsShowErrorInfo(boolean isShowErrorInfo) {
		this.isShowErrorInfo = isShowErrorInfo;
	}

	public void setOldPwd(String mOldPassword) {
		this.mOldPassword = mOldPassword;
	}

	public interface OnBtnClickListener {
		void onConfirmBtnClicked(String ssid, String bssid, String password, boolean isFromSettings);

		void onCancelBtnClicked();
	}
}
