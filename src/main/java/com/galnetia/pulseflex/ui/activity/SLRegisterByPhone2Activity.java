/*
 * Second step of phone registration: it requests a verification code for the area code and phone
 * number from the intent, shows a 59-second countdown, and submits the typed code, opening
 * password setup on success. One button either submits the code or requests a new one, depending
 * on the static mBtnType, which switchBtnType sets. The foreground timer mTimer and the static
 * mNewTimer share the static counter time. On destroy, a running countdown moves to mNewTimer,
 * which keeps counting with no screen. Reopening with the same phone number then resumes the
 * countdown instead of sending a new code. Each request shows the progress dialog through
 * refreshViewSafe, and its finish callback hides it with refreshView.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetia.common.manager.NetManager;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.task.SLGetVerificationCodeByPhoneNumberTask;
import com.galnetia.pulseflex.task.SLVerifyVerificationCodeTask;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.Timer;
import java.util.TimerTask;

public class SLRegisterByPhone2Activity extends SLBaseActivity implements View.OnClickListener,SLGetVerificationCodeByPhoneNumberTask.GetVerificationCodeByPhoneNumberListener,SLVerifyVerificationCodeTask.VerifyVerificationCodeListener {

	enum BtnType{
		TPYE_COMMIT_CODE,TPYE_REGET_CODE
	}
	
	private TextView mTvPhoneNumber, mTvBottomToLogin,mTvTime,mTvVarifyCodeIsSend, mTvInfoRequest;
	private EditText mEtVarifyCode;
	private Button mBtn;
	private ImageView mIvBack;
	/**
	 * areaCode comes from the intent; vafiryCode keeps the last submitted code so the success
	 * callback can pass it on.
	 */
	private String areaCode,vafiryCode;
	private Timer mTimer;
	/**
	 * These statics outlive a single screen, so the countdown, phone number and button mode carry
	 * over to the next instance; INSTANCE is null once the screen is destroyed.
	 */
	private static Timer mNewTimer;
	private static int time;
	private static String phoneNumber;
	private static SLRegisterByPhone2Activity INSTANCE;
	private static BtnType mBtnType = BtnType.TPYE_COMMIT_CODE;
	
	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		return new SLTitleBarConfig()
		.setShowTitleBar(false);
	}

	//根据按钮类型设置按钮及提示信息
	private void switchBtnType(BtnType type){
		
		SLLog.i("hxx0505", "switchBtnType(): " + type.name());
		
		// Stored before the views are touched, so the mode is kept even when called with no views
		// yet.
		mBtnType = type;
		
		switch (type) {
		
		case TPYE_COMMIT_CODE:
			if(mBtn != null){
				mBtn.setText(R.string.btn_commit);
				
			}
			if(mTvInfoRequest != null){
				mTvInfoRequest.setVisibility(View.INVISIBLE);
			}
			break;
		case TPYE_REGET_CODE:
			if(mBtn != null){
				mBtn.setText(R.string.btn_resend);
			}
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onInit() {
		// A different phone number drops any background countdown, so onLoadData then requests a
		// fresh code instead of resuming.
		areaCode = getIntent().getStringExtra("areaCode");
		if(!TextUtils.equals(phoneNumber,  getIntent().getStringExtra("phoneNumber"))){
			phoneNumber = getIntent().getStringExtra("phoneNumber");
			cancelNewTimer();
		}
	}

	@Override
	protected void onLoadData() {
		// No background countdown means no recent code, so one is requested; otherwise the
		// countdown resumes. For example, closed at 40 and reopened 15 seconds later, it resumes
		// at 25. The time <= 0 guard restarts a finished count at 59.
		if(mNewTimer == null){
			getVerificationCodeByPhoneNumber();
		}else{
			
			SLLog.v("hxx0505", "onLoadData(): -------------mNewTimer != NULL------------");
			
			cancelNewTimer();
			if(time <= 0){
				time = 59;
			}
			startTimer();
		}
	}

	@Override
	protected void onRefreshView() {
		// A toggle: it hides the dialog if it is showing and shows it otherwise, so show and hide
		// calls must stay paired.
		if(mProgressDilag != null && mProgressDilag.isShowing()){
			dismissProgressDialog();
		}else{
			showProgressDialog("");
		}
	}

	@Override
	protected void onTitleBarBtnClick(View clickView,
			SLTitleBarConfig.TitleBtnClickState clickState) {

	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {

		INSTANCE = this;
		
		View view = View.inflate(this, R.layout.activity_register_by_phone2,
				null);

		mTvPhoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
		mIvBack = (ImageView) view.findViewById(R.id.iv_back);
		mTvBottomToLogin = (TextView) view.findViewById(R.id.tv_bottomToLogin);
		mTvTime = (TextView) view.findViewById(R.id.tv_time);
		mTvVarifyCodeIsSend = (TextView) view.findViewById(R.id.tv_varifycode_issend);
		mBtn = (Button) view.findViewById(R.id.btn_commit);
		mTvInfoRequest = (TextView) view.findViewById(R.id.tv_info_request);
		mEtVarifyCode = (EditText) view.findViewById(R.id.et_varify_code);
		
		
		// Shows the area code and phone number joined by a single space.
		mTvPhoneNumber.setText(areaCode+" "+phoneNumber);
		mIvBack.setOnClickListener(this);
		mTvBottomToLogin.setOnClickListener(this);
		mBtn.setOnClickListener(this);
		
		// With a countdown carried over, the saved button mode is restored; otherwise the button
		// starts in submit mode.
		if(mNewTimer == null){
			switchBtnType(BtnType.TPYE_COMMIT_CODE);
		}else{
			switchBtnType(mBtnType);
		}
		
		return view;
	}

	
	/**
	 *  获取验证码
	 */
	private void getVerificationCodeByPhoneNumber() {

		if (NetManager.getInstance().isCurrentNetAvailable()) {

			refreshViewSafe();
			
			// Submit mode is set before the request, so a code typed while waiting can be
			// submitted.
			switchBtnType(BtnType.TPYE_COMMIT_CODE);
			
			SLGetVerificationCodeByPhoneNumberTask request = new SLGetVerificationCodeByPhoneNumberTask();
			request.setAreaCode(areaCode);
			request.setPhoneNumber(phoneNumber);
			request.setListener(this);
			request.executeLongTask();
		} else {
			
			showToastSafe(R.string.toast_check_network, 0);
		}

	}

	@Override
	public void onGetVerificationCodeByPhoneNumberFinish(boolean result, int backCode) {
		refreshView();
		if (result) {
			// Each successful send restarts the count at 59 seconds.
			time = 59;
			startTimer();
			
		}else{
			// The phone-number and send-failure dialogs cannot be cancelled, and their OK button
			// closes this screen.
			if(backCode==SLUiCode.PHONE_NUMBER_ERROR.getCode()){
				AlertDialog.Builder builder=new AlertDialog.Builder(this).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which) {
							            dialog.dismiss();
							            SLRegisterByPhone2Activity.this.finish();
							        }
							    });
			   builder.setMessage(R.string.forget_pwd_info_input_valid_phone_number).setCancelable(false).create().show();
				 
			}else if(backCode==SLUiCode.VERIFICATION_CODE_SEND_FAIL.getCode()){
				AlertDialog.Builder builder=new AlertDialog.Builder(this).setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			            SLRegisterByPhone2Activity.this.finish();
			        }
			    });
				builder.setMessage(R.string.msg_code_send_fail).setCancelable(false).create().show();
			}else if(backCode == SLUiCode.PHONE_ACCOUNT_ALREADY_EXISTS.getCode()){
				// Confirming opens login and also closes the earlier registration screen, if one
				// exists; Cancel only dismisses the dialog.
				AlertDialog.Builder builder=new AlertDialog.Builder(this).setPositiveButton(R.string.confirm,new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            dialog.dismiss();
			            Intent intent = new Intent(SLRegisterByPhone2Activity.this,SLLoginActivity.class);
						startActivity(intent);
						if(SLRegister2Activity.getInstance() != null){
							SLRegister2Activity.getInstance().finish();
						}
						SLRegisterByPhone2Activity.this.finish();
			        }
			    });
				
			  builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            dialog.dismiss();
					        }
					    });
			  builder.setMessage(R.string.phone_number_isexists).setCancelable(false).create().show();
			}else if(backCode == SLUiCode.VERIFICATION_CODE_FOR_TOO_OFTEN.getCode()){
				showToastSafe(R.string.txt_get_code_for_too_often, 0);
				finish();
			}else{
				showToastSafe(R.string.toast_server_busy, 0);
			}
			// Runs after every failure branch, including those that finish the screen, so the
			// button offers a resend and the countdown stops.
			switchBtnType(BtnType.TPYE_REGET_CODE);
			cancelTimer();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens login and closes both this screen and the earlier registration screen, if one
		// exists.
		case R.id.tv_bottomToLogin:
			Intent intent = new Intent(SLRegisterByPhone2Activity.this,SLLoginActivity.class);
			startActivity(intent);
			if(SLRegister2Activity.getInstance() != null){
				SLRegister2Activity.getInstance().finish();
			}
			finish();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_commit:
			handleBtnClick();
			break;

		default:
			break;
		}
	}

	//处理重获验证码、提交验证码按钮的点击事件
	private void handleBtnClick(){
		
		switch (mBtnType) {
		case TPYE_COMMIT_CODE:
			verifyVerificationCode();
			break;
		case TPYE_REGET_CODE:
			getVerificationCodeByPhoneNumber();
			break;

		default:
			break;
		}
		
	}
	
	 /**
	 * 校验验证码
	 */
	private void verifyVerificationCode() {
		vafiryCode = mEtVarifyCode.getText().toString().trim();
		// Empty input, after trimming, does nothing and shows no message.
		if (!TextUtils.isEmpty(vafiryCode)) {
			if (NetManager.getInstance().isCurrentNetAvailable()) {

				refreshViewSafe();

				SLVerifyVerificationCodeTask request = new SLVerifyVerificationCodeTask();
				request.setAreaCode(areaCode);
				request.setPhoneNumber(phoneNumber);
				request.setVerificationCode(vafiryCode);
				request.setListener(this);
				request.executeLongTask();
			} else {
				showToastSafe(R.string.toast_check_network, 0);
			}
		}

	}

	@Override
	public void onVerifyVerificationCodeFinish(boolean result, int backCode) {
		refreshView();
		if (result) {
			// The countdown stops before leaving, so onDestroy finds mTimer null and starts no
			// background timer.
			cancelTimer();
			// Passes the number, the code and the area code to password setup under the mobile_*
			// extra keys.
			Intent intent = new Intent(SLRegisterByPhone2Activity.this,SLSetAccountPassword.class);
			intent.putExtra("mobile_number",phoneNumber);
			intent.putExtra("mobile_verification_code",vafiryCode);
			intent.putExtra("mobile_area_code",areaCode);
			startActivity(intent);
			finish();
		}else{
			// A wrong code only shows an alert and keeps submit mode, so the user can retry while
			// the countdown runs.
			if(backCode==SLUiCode.VERIFICATION_CODE_ERROR.getCode()){
				SLCommonUtility.showAlertDialogWithOkSafe(this, getString(R.string.varify_code_error));
			}else if(backCode==SLUiCode.VERIFICATION_CODE_EXPIRE.getCode()){
				mTvInfoRequest.setVisibility(View.VISIBLE);
				switchBtnType(BtnType.TPYE_REGET_CODE);
				cancelTimer();
			}else{
				showToastSafe(R.string.toast_server_busy, 0);
			}
		}
	}
		
	private void startTimer(){

		if(mTvTime != null && mTvTime.getVisibility() != View.VISIBLE){
			mTvTime.setVisibility(View.VISIBLE);
		}

		if(mTimer == null){
			mTimer = new Timer();
		}
		// Runs at once and then every 1000 ms. Each tick shows time and then decrements it on the
		// UI thread, so starting at 59 shows 59s down to 1s. After 1s it reaches 0, stops, shows
		// the request info and switches to resend.
		mTimer.schedule(new TimerTask() {
			public void run() {
				
				SLLog.e("hxx0505", "time= " + time);

				runOnUiThread(new Runnable(){
					public void run(){
						// INSTANCE is checked because a tick can still run after the screen is
						// destroyed; the decrement happens either way.
						if(INSTANCE != null){
							if(mTvTime != null){
								mTvTime.setText(time + "s");
							}
						}
						time--;
						if(time == 0){
							cancelTimer();
							if(INSTANCE != null){
								if(mTvInfoRequest != null){
									mTvInfoRequest.setVisibility(View.VISIBLE);
								}
								switchBtnType(BtnType.TPYE_REGET_CODE);
							}
						}
					}
				});
			}
		}, 0, 1000);
	}

	private void cancelTimer(){
		// Setting mTimer to null lets startTimer create a new Timer, since a cancelled Timer
		// cannot schedule tasks again. The countdown text is hidden only while a screen exists.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
			if(INSTANCE != null){
				runOnUiThread(new Runnable(){
					public void run(){
						if(mTvTime != null){
							mTvTime.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}
	}
	
	
	
	private void startNewTimer(){

		if(mNewTimer == null){
			mNewTimer= new Timer();
		}
		// Decrements the shared counter every second without touching views, and removes itself at
		// 0 so onLoadData requests a new code next time.
		mNewTimer.schedule(new TimerTask() {
			public void run() {
				
				SLLog.e("hxx0505", "newTask time= " + time);

				time--;
				if(time == 0){
					cancelNewTimer();
				}
			}
		}, 0, 1000);
	}

	private void cancelNewTimer(){
		if(mNewTimer != null){
			mNewTimer.cancel();
			mNewTimer = null;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Only a running foreground countdown is moved to the background timer; INSTANCE is
		// cleared afterwards so late ticks skip the views.
		if(mTimer != null){
			cancelTimer();
			startNewTimer();
		}
		INSTANCE = null;
		super.onDestroy();
	}
	
	public static SLRegisterByPhone2Activity getInstance(){
		return INSTANCE;
	}
}
