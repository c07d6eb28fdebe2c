/*
 * Main screen that hosts a sliding left menu and two content fragments, scenes and account, which
 * share one container and are shown one at a time. On init it restores the saved user and scene
 * list from shared preferences and starts UPnP if a network is up. It then registers a Wi-Fi
 * receiver and seeds the static LOCAL_IP, LOCAL_MAC and LOCAL_SSID fields in SLConstants. Wi-Fi
 * callbacks stop UPnP on disconnect. On connect they compare the new network with those stored
 * fields, notify the scenes fragment if it changed, refresh the fields and restart UPnP. A static
 * instance exists between view creation and destroy, activity results are routed to nested
 * fragments, and volume keys are turned into listener codes.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLFirmwareVersionController;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.info.SLSceneListInfo;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.ui.fragment.SLAccountFragment;
import com.galnetia.pulseflex.ui.fragment.SLBaseFragment;
import com.galnetia.pulseflex.ui.fragment.SLFragmentDisplayOption;
import com.galnetia.pulseflex.ui.fragment.SLLeftMenuFragment;
import com.galnetia.pulseflex.ui.fragment.SLScenesContentFragment;
import com.galnetia.pulseflex.utils.JsonParser;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;
import com.galnetia.pulseflex.utils.SLWifiChangeReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the receiver's listener so the registered SLWifiChangeReceiver delivers its state
 * tags to onWifiStateChanged.
 */
public class SLMainActivity extends SLBaseActivity implements
										SLWifiChangeReceiver.OnWifiStateChangedListener{
	private final String TAG = SLMainActivity.class.getSimpleName();
	private final int PARMAS_LEVEL_ERROR = -1;//error code
	private SlidingMenu sm;//slidingMenu
	/**
	 * Set on the first back press and cleared by a runnable posted for 2000 ms later; a second
	 * press inside that window exits.
	 */
	private boolean isExit;//back pressed once, waiting for a second press to exit
	
	private SLUserInfo mUserInfo;
	
	//****************fragment begin************************/
	private SLScenesContentFragment mScenesContentFragment;
	private SLAccountFragment mAccountFragment;
	
	/**
	 * Assigned in onCreateSubActivityView and cleared in onDestroy, so getInstance returns null
	 * before the view is built and after destruction.
	 */
	private static SLMainActivity mInstance;
	
	public static SLMainActivity getInstance() {
		return mInstance;
	}
	
	/**
	 * Starts as scenes content to match setUpFragment, which shows that fragment first;
	 * switchContentFragment updates it and switchScene reads it.
	 */
	private SLFragmentDisplayOption CURRENT_FONT_FRAGMENT = SLFragmentDisplayOption.FRAGMENT_SCENESCONTENT;
	public SLFragmentDisplayOption getCurrentFontFragment(){
		return CURRENT_FONT_FRAGMENT;
	}
	
	/**
	 * Registered from outside; consulted only when the sliding menu closes.
	 */
	private OnLeftMenuAdapterListener mLeftMenuAdapterListener;
	// ****************fragment end********************/

	private SLWifiChangeReceiver mWifiChangeReceiver;
	private SLSpUtils mSpUtils;
	
	/**
	 * Only stored here through the setter and getter; this class does not read it otherwise.
	 */
	private SLScene mForegroundScene;
	public void setForegroundScene(SLScene foregroundScene){
		this.mForegroundScene = foregroundScene;
	}
	public SLScene getForegroundScene(){
		return this.mForegroundScene;
	}
	
	@Override
	protected void onInit() {
		SLLog.e("hxx-mainActivity-destroy", "onInit");
		mSpUtils = SLSpUtils.getInstance();
		//try parse userinfo json for login
		if(!TextUtils.isEmpty(mSpUtils.getString("COOKING","")) 
				&& !TextUtils.isEmpty(mSpUtils.getString("USERINFO_JSON",""))	){
			try {
				JSONObject mPareJson = new JSONObject(mSpUtils.getString("USERINFO_JSON",""));
				mUserInfo =  SLUserInfo.getInstance();
				mUserInfo.setEmail(mPareJson.isNull("user")?"":mPareJson.getString("user"));
				mUserInfo.setEmailAuth((mPareJson.isNull("is_email_auth_suc")?-1:mPareJson.getInt("is_email_auth_suc")) == 1);
				mUserInfo.setPhoneAuth((mPareJson.isNull("is_phone_auth_suc")?-1:mPareJson.getInt("is_phone_auth_suc")) == 1);
				mUserInfo.setNickName(mPareJson.isNull("nick_name")?"":mPareJson.getString("nick_name"));
				mUserInfo.setOtherContact(mPareJson.isNull("other_contact")?"":mPareJson.getString("other_contact"));
				mUserInfo.setPhoneNumber(mPareJson.isNull("phone")?"":mPareJson.getString("phone"));
				mUserInfo.setPofileUrl(mPareJson.isNull("pofile_path")?"":mPareJson.getString("pofile_path"));
				mUserInfo.setUserId(mPareJson.isNull("userId")?0:mPareJson.getInt("userId"));
			} catch (JSONException e) {
				SLLog.e(TAG,"SLMainActivity>   creat user failed!!!");
				e.printStackTrace();
			}
		}//parse userinfo json end

		//try parse scene json for login
		if(!TextUtils.isEmpty(mSpUtils.getString("SCENE_INFO", ""))){
			// The stored scene JSON becomes an SLSceneListInfo, and its list is handed to the
			// device manager for later use.
			SLSceneListInfo mSceneListInfo =  (SLSceneListInfo) JsonParser.getInstance().jsonToObject(mSpUtils.getString("SCENE_INFO", ""), SLSceneListInfo.class);
			ArrayList<SLSceneInfo> sceneList = mSceneListInfo.getSceneList();
			SLDeviceManager.getInstance().setScenesInfo(sceneList);
		}//parse scene json end
		
		// start upnp service
		if (SLCommonUtility.isNetworkAvailable(this)) {
			SLUpnpManager.getInstance().startUpnpService();
		}

		// register wifi change receiver
		mWifiChangeReceiver = new SLWifiChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// wifi state
																// changed`s
																// action.
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// wifi
																	// state
																	// changed.
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mWifiChangeReceiver, filter);
		//update local info for send/recv upnp msg.
		WifiManager wifi_service = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);  
	    // Seeds the static local fields that onWifiStateChanged later compares against. getSSID
	    // returns the name wrapped in double quotes, which are stripped so comparisons match the
	    // stripped form stored on connect.
	    WifiInfo wifiinfo = wifi_service.getConnectionInfo(); 
	    int ipAddress = wifiinfo.getIpAddress();
	    String mac = wifiinfo.getBSSID();
	    SLConstants.LOCAL_IP = intToIp(ipAddress);
	    SLConstants.LOCAL_MAC = mac;
	    SLConstants.LOCAL_SSID = wifiinfo.getSSID().replaceAll("\"", "");
	}

   private String intToIp(int i) {         
	  String b = (i & 0xFF)+".";
	  b+=(i>>8 & 0xFF)+".";
	  b+=(i>>16 & 0xFF)+".";  
	  b+=(i>>24 & 0xFF);
	  return b;  
   }
   
	@Override
	public void onWifiStateChanged(String action) {
		if (TextUtils.equals(action, SLConstants.TAG_WIFI_STATE_DISABLED)
				|| TextUtils.equals(action, SLConstants.TAG_WIFI_DISCONNECTED)) {
			SLLog.d(TAG,
					"Wifi state disabled or disconnected, clear current device infomation and stop upnp service.");
			// stop upnp service when wifi
			// disable or disconnected to router.
			SLUpnpManager.getInstance().stopUpnp();
		} else if (TextUtils.equals(action, SLConstants.TAG_WIFI_STATE_ENABLED)) {
			SLLog.d(TAG, "Wifi state enabled");
		} else if (TextUtils.equals(action, SLConstants.TAG_WIFI_CONNECTED)) {
			SLLog.d(TAG, "Wifi connected, start upnp service.");
			WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
			String ssid = wifiManager.getConnectionInfo().getSSID();
			String bssid = wifiManager.getConnectionInfo().getBSSID();
			//notify the scenes content when the network differs from the stored one
			if(!TextUtils.equals(ssid == null ? null : ssid.replaceAll("\"", ""), SLConstants.LOCAL_SSID)
					|| !TextUtils.equals(bssid, SLConstants.LOCAL_MAC)){
				mScenesContentFragment.switchedWifi(ssid,bssid);
			}
			// An empty or null SSID leaves LOCAL_SSID and LOCAL_IP unchanged and does not restart
			// UPnP. UPnP is skipped when SLTools.isUnconfiguredWifi returns true for the SSID.
			if(!TextUtils.isEmpty(ssid)){
				ssid = ssid.replaceAll("\"", "");
				SLConstants.LOCAL_SSID = ssid;
		    	if(!SLTools.isUnconfiguredWifi(ssid)){
		    		SLUpnpManager.getInstance().startUpnpService();
		    	}
				//update LOCAL_IP
			    WifiManager wifi_service = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);  
			    WifiInfo wifiinfo = wifi_service.getConnectionInfo(); 
			    int ipAddress = wifiinfo.getIpAddress();
			    SLConstants.LOCAL_IP = intToIp(ipAddress);
			    SLLog.e("LOCAL_IP", "ipAddress= "+ ipAddress + ", SLConstants.LOCAL_IP= " + SLConstants.LOCAL_IP);
			}
			//update LOCAL_MAC
			if(!TextUtils.isEmpty(bssid)){
				SLConstants.LOCAL_MAC = bssid;
			}
		}
	}
	
	@Override
	protected void onLoadData() {
		// Starts the cloud device update through the device manager once data loading begins.
		SLDeviceManager.getInstance().updateCloudDevicesStart();
	}

	@Override
	protected void onRefreshView() {
	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		// This screen draws no title bar of its own.
		return new SLTitleBarConfig().setShowTitleBar(false);
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		// The static instance is published here, before the menu and fragments exist.
		mInstance = this;
		View view = View.inflate(this, R.layout.activity_main, null);
		SLLog.e("hxx-mainActivity-destroy", "onCreateSubActivityView");
		setUpMenu(view);// 设置菜单
		setUpFragment();

		return view;
	}

	/**
	 * Both fragments are added to fl_content once, then a second transaction shows scenes and
	 * hides account. Later switches only toggle visibility, so neither fragment is recreated and
	 * each keeps its state.
	 */
	private void setUpFragment() {
		mAccountFragment = new SLAccountFragment();
		mScenesContentFragment = new SLScenesContentFragment();
		
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
			.add(R.id.fl_content, mAccountFragment)
			.add(R.id.fl_content, mScenesContentFragment)
			.commit();
		
		fm.beginTransaction()
			.show(mScenesContentFragment)
			.hide(mAccountFragment)
			.commit();
	}

	/**
	 * 设置侧滑菜单界面。
	 */
	private void setUpMenu(View view) {

		/** 设置侧滑的属性 */
		// 1,侧边栏的view
		sm = (SlidingMenu) view.findViewById(R.id.slidingmenulayout);

		sm.setShadowWidthRes(R.dimen.shadow_width);// 设置阴影宽度
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);// 设置菜单偏移
		sm.setFadeDegree(0.35f);// 设置侧滑菜单滑动时的渐变程度
		// 设置触摸模式:全屏
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// 2.把侧边栏附加到界面中
		// menu view!!!
		sm.setMenu(R.layout.framelayout_leftmenu);
		
		/** 菜单关闭时隐藏移除图标 */
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				// The remove icon is hidden only when a listener is registered and reports that
				// the icon is showing.
				if (mLeftMenuAdapterListener != null) {
					if (mLeftMenuAdapterListener.isRemoveIconShow()) {
						mLeftMenuAdapterListener.hideRemoveIcon();// 隐藏移除图标
					}
				}
			}
		});

		// Uses replace rather than add, so the left menu container holds a single menu fragment.
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fl_leftmenu, new SLLeftMenuFragment())
			.commit();
	}
	
	/**
	 * 切换前台页面
	 */
	public void switchContentFragment(SLFragmentDisplayOption frMenu){
		// The option is recorded first so getCurrentFontFragment reflects the switch at once. For
		// scenes, the touch mode follows that fragment's current pager position. For account,
		// position 0 allows full-screen swiping. showContent then closes the menu, and the scenes
		// fragment is told whether it is now in front.
		this.CURRENT_FONT_FRAGMENT = frMenu;
		SLBaseFragment whichToFront = null;
		SLBaseFragment whichToBack = null;
		int currentPos = -1;
		switch (frMenu) {
		case FRAGMENT_SCENESCONTENT:
			whichToFront = mScenesContentFragment;
			whichToBack = mAccountFragment;
			currentPos = mScenesContentFragment.getCurrentPagerPos();
			break;
		case FRAGMENT_ACCOUNT:
			whichToFront = mAccountFragment;
			whichToBack = mScenesContentFragment;
			currentPos = 0;
			break;
		default:
			break;
		}
		
		FragmentManager fManager = getSupportFragmentManager();
		fManager.beginTransaction()
			.show(whichToFront)
			.hide(whichToBack)
			.commit();
		setMenuTouchMode(currentPos);
		sm.showContent();
		
		mScenesContentFragment.onSetFrontFragment(frMenu == SLFragmentDisplayOption.FRAGMENT_SCENESCONTENT);
	}
	
	public void setMenuTouchMode(int position){
		// Position 0 lets a swipe anywhere on the content open the menu; any other position turns
		// that off.
		if (position == 0) {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
	
	/**
	 * 显示或关闭menu
	 */
	public void toggle(){
		sm.toggle();
	}

	public void setOnLeftMenuAdapterListener(
			OnLeftMenuAdapterListener onLeftMenuAdapterListener) {
		this.mLeftMenuAdapterListener = onLeftMenuAdapterListener;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open menu first. Otherwise a double press within 2000 ms finishes the
		// activity and then kills this app's own process.
		if (sm.isMenuShowing()) {
			//close menu if menu is showing after you press back key
			sm.showContent();
		} else {
			if (isExit) {
				finish();
				int pid = android.os.Process.myPid();
				android.os.Process.killProcess(pid);
			} else {
				isExit = true;
				showToastSafe(R.string.toast_exit_app, Toast.LENGTH_SHORT);
				postDelayed(new Runnable() {
					public void run() {
						isExit = false;
					}
				}, 2000);
			}
			
		}
		
	}

	/**
	 * Lets the left menu's adapter expose and hide its remove icon when the menu closes.
	 */
	public static interface OnLeftMenuAdapterListener {
		void hideRemoveIcon();

		boolean isRemoveIconShow();
	}

	@Override
	protected void onDestroy() {
		SLLog.e("hxx-mainActivity-destroy", "onDestroy");
		// Unregisters the receiver registered in onInit, stops UPnP, clears the firmware version
		// info and drops the static instance before the base teardown.
		unregisterReceiver(mWifiChangeReceiver);
		SLUpnpManager.getInstance().stopUpnp();
		SLFirmwareVersionController.getInstance().clearVersionInfos();
		mInstance = null;
		super.onDestroy();
	}
	
	/**
	 * bring the scenes content to front and switch to the given scene
	 * @param sceneLv position of the scene
	 */
	public void switchScene(int sceneLv){
		// switchContentFragment already calls showContent, so the menu is closed directly only
		// when scenes is already in front. Either way the scene switch follows.
		if(CURRENT_FONT_FRAGMENT != SLFragmentDisplayOption.FRAGMENT_SCENESCONTENT){
			switchContentFragment(SLFragmentDisplayOption.FRAGMENT_SCENESCONTENT);
		}else{
			sm.showContent();
		}
		mScenesContentFragment.switchScene(sceneLv);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FragmentManager fm = this.getSupportFragmentManager();
		
		// The upper 16 bits of the requestCode hold the index (+1) of the fragment that started
		// the activity; dispatch the result to it and to its nested fragments.
		int index = requestCode>>16;
		if (index != 0) {
			index--;
			if (fm.getFragments() == null || index < 0 || index >= fm.getFragments().size()) {
				SLLog.w(TAG, "Activity result fragment index out of range: 0x"
						+ Integer.toHexString(requestCode));
				return;
			}
			Fragment frag = fm.getFragments().get(index);
			if (frag == null) {
				SLLog.w(TAG, "Activity result no fragment exists for index: 0x"
						+ Integer.toHexString(requestCode));
			} else {
				handleResult(frag, requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Recursive call to {@link #onActivityResult(int, int, Intent)} to all nested fragments.
	 */
	private void handleResult(Fragment frag, int requestCode, int resultCode,
			Intent data) {
		// Each fragment receives only the lower 16 bits. The full code is passed down the
		// recursion, so every level masks it again, and null children are skipped.
		frag.onActivityResult(requestCode&0xffff, resultCode, data);
		List<Fragment> frags = frag.getChildFragmentManager().getFragments();
		if (frags != null) {
			for (Fragment f : frags) {
				if (f != null)
					handleResult(f, requestCode, resultCode, data);
			}
		}
		
    }
	/**
	 * Receives 1 for volume down and 2 for volume up.
	 */
	public static interface OnDispatchKeyEventListener{
		public void onDispatchKeyEvent(int keyEvent);
	}
	
	private OnDispatchKeyEventListener mOnDispatchKeyEventListener;
	public void setOnDispatchKeyEventListener(OnDispatchKeyEventListener listener){
		this.mOnDispatchKeyEventListener = listener;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// volume keys are consumed: down reports 1, up reports 2
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Only ACTION_DOWN notifies the listener and is consumed, even with no listener, so
			// the key press never reaches default volume handling. The matching ACTION_UP breaks
			// out to the default dispatch.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(mOnDispatchKeyEventListener != null){
					mOnDispatchKeyEventListener.onDispatchKeyEvent(1);
				}
				return true;
			}
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				if(mOnDispatchKeyEventListener != null){
					mOnDispatchKeyEventListener.onDispatchKeyEvent(2);
				}
				return true;
			}
			break;
		default:
			break;
		}
		
		// All other keys, and volume key releases, use the default dispatch.
		return super.dispatchKeyEvent(event);
	}
	
}
