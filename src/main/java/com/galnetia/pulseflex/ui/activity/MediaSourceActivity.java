/*
 * Lists the music sources of one smart device, found by the "device_uuid" intent extra, and lets
 * the user pick the device's default source or, in an edit mode, log out of a Deezer or Spotify
 * account. setData rebuilds mMediaSourcesList, which the adapter holds by reference, from the
 * device's sources. For Deezer and Spotify it also sends Volley status requests to the device, and
 * their replies change each source's show flag and refresh the adapter. Picking a source stores it
 * as the default, records mSelectedMediaSourceId and asks mCallbacks to switch. A later type 1
 * change notification clears that id and hides the progress dialog once the device's screen id and
 * title match the source. Logouts run as AsyncTask POSTs and, on success, hide the source and drop
 * it from the edit list. The device notifier is held only between onResume and onPause, and the
 * controller attachment only between onCreateSubActivityView and onDestroy.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.adapter.SLMediaSourceAdapter_BK;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.intr.IntrDataChangeNotifier;
import com.galnetia.pulseflex.manager.SLDefaultMusicSourceManager;
import com.galnetia.pulseflex.models.SLMediaSource;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.ui.SLMediaController;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLRequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaSourceActivity extends SLBaseActivity implements IntrDataChangeNotifier ,SLMediaController.MediaSourceUi{
	/**
	 * Also the key under which this screen attaches to and detaches from SLMediaController.
	 */
	private static final String TAG = MediaSourceActivity.class.getSimpleName();

	/**
	 * False shows mMediaSourcesList and clicks select a source; true shows
	 * mRemoveableMediaSourcesList and clicks open the logout dialog. Only editMediaSources flips
	 * it.
	 */
	private boolean isEdit = false;

	private ListView srcListView;
	private SLMediaSourceAdapter_BK mAdapter;
	/**
	 * The adapter is built on this same instance, so setData clears and refills it in place
	 * instead of replacing it.
	 */
	private ArrayList<SLMediaSource> mMediaSourcesList = new ArrayList<SLMediaSource>();
	/**
	 * Rebuilt each time edit mode is entered; in edit mode, click positions index into this list.
	 */
	private ArrayList<SLMediaSource> mRemoveableMediaSourcesList = new ArrayList<SLMediaSource>();
	
	private SLSmartDevice mSmartDevice;
	private SLMediaController mMediaController;
	
    private SLMediaController.MediaUiCallbacks mCallbacks;
    
    /**
     * Id of the source whose switch is still pending; -1 means none. notifyDataSetChanged resets
     * it once the device reports the matching screen.
     */
    private int mSelectedMediaSourceId = -1;
    
    /**
     * Set in onResume and cleared in onPause; reported through isForegroundUi().
     */
    private boolean isForegroundUi;

	@Override
	protected void onInit() {
		
		String uuid = getIntent().getStringExtra("device_uuid");
		
		mSmartDevice = getSmartDeviceOfUuid(uuid);
		
		// With no matching device there is nothing to list, so the activity is closed.
		if(mSmartDevice == null) {
			finish();
		}
		
	}
	
	/**
	 * Asks SLSmartDeviceController first, then falls back to a case-insensitive uuid match over
	 * the zone's master devices. Returns null when neither has the uuid.
	 */
	private SLSmartDevice getSmartDeviceOfUuid(String deviceUuid) {
		
		SLSmartDevice device = SLSmartDeviceController.getInstance().getSmartDevice(deviceUuid);
		
		if(device==null) {
			List<SLSmartDevice> masterDeviceList = SLZoneController.getInstance().getAllMasterSmartDevices();
			for(SLSmartDevice masterDevice : masterDeviceList) {
				if(deviceUuid.equalsIgnoreCase(masterDevice.getUuid())) {
					device = masterDevice;
					break;
				}
			}
		}
		
		return device;
	}
	
	/**
	 * A null list leaves the current entries untouched. Ids 4 and 1002 are always shown, renamed
	 * from resources and made non-editable. Any other device id is ignored unless a later branch
	 * handles it.
	 */
	private void setData(ArrayList<SLMediaSource> list) {
		if (list != null) {
			// The device's list is filled by its link's thread, so this reads a copy of it.
			list = new ArrayList<SLMediaSource>(list);
			mMediaSourcesList.clear();
			for (SLMediaSource source : list) {
				switch (source.getId()) {
				case 4:
					source.setName(getResources().getString(R.string.network_music));
					source.setShow(true);
					source.setEditable(false);
					mMediaSourcesList.add(source);
					break;

				case 1002:
					source.setName(getResources().getString(R.string.local_music));
					source.setShow(true);
					source.setEditable(false);
					mMediaSourcesList.add(source);
					break;
				default:
					break;
				}
			}
			
			// Example: device ids [1000, 4, 37, 1002] give the order [4, 1002, 1000, 37]. The
			// first pass keeps 4 and 1002 in device order, and this pass adds 1000, then 37.
			if(!SLPulseFlexApp.getInstance().isChinaRegion()) {
				//无论如何,都将deezer和spotify放置在音乐源界面中
				for (SLMediaSource source : list) {
					switch (source.getId()) {
						case 37:
							source.setEditable(true);
							// Keeps a source already in the list from being added twice;
							// SLMediaSource's equals decides what counts as the same source.
							if (!mMediaSourcesList.contains(source)) {
								mMediaSourcesList.add(source);
							}
							//服务器返回的数据没有判断deezer是否已经登录,所以需要主动去请求服务器判断
							getDeezerInfo(source);
							break;
						case 1000:
							source.setEditable(true);
							if (!mMediaSourcesList.contains(source)) {
								mMediaSourcesList.add(source);
							}
							// The show flag is set later by parseForSpotifyLoginInfo; until that
							// reply arrives, it keeps whatever value the device's source had.
							getSpotifyInfo(source);
							break;
						default:
							break;
					}
				}
			}
			else {
				{
					// These five entries are built here, not read from the device. Being
					// non-editable, they never appear in edit mode, and a click on one only
					// launches an external app by package name.
					SLMediaSource source = new SLMediaSource();
					source.setShow(true);
					source.setEditable(false);
					source.setName(getString(R.string.qq_music_name));
					source.setId(2000);
					if (!mMediaSourcesList.contains(source)) {
						mMediaSourcesList.add(source);
					}
				}
				{
					SLMediaSource source = new SLMediaSource();
					source.setShow(true);
					source.setEditable(false);
					source.setName(getString(R.string.kugou));
					source.setId(2001);
					if (!mMediaSourcesList.contains(source)) {
						mMediaSourcesList.add(source);
					}
				
				}
					{
				
					SLMediaSource source = new SLMediaSource();
					source.setShow(true);
					source.setEditable(false);
					source.setName(getString(R.string.wangyi));
					source.setId(2002);
					if (!mMediaSourcesList.contains(source)) {
						mMediaSourcesList.add(source);
					}
				}
					{
				
					SLMediaSource source = new SLMediaSource();
					source.setShow(true);
					source.setEditable(false);
					source.setName(getString(R.string.xiamalaya));
					source.setId(2003);
					if (!mMediaSourcesList.contains(source)) {
						mMediaSourcesList.add(source);
					}
				}
					{
				
					SLMediaSource source = new SLMediaSource();
					source.setShow(true);
					source.setEditable(false);
					source.setName(getString(R.string.xiami));
					source.setId(2004);
					if (!mMediaSourcesList.contains(source)) {
						mMediaSourcesList.add(source);
					}
				}
			}
		}
	}

	/**
	 * 请求Spotify的状态信息(是否已登录)
	 * 如果已登录就显示,如果未登录就隐藏
	 */
	private void getSpotifyInfo(final SLMediaSource mediaSource) {
		// A null source shows the progress dialog first. The success reply is parsed only when a
		// source was given.
		if (mediaSource == null) {
			showLoadingProgress(true);
		}
		// The status URL points at the device's own IP address, not at a remote server.
		String url = SLConstants.HTTP + mSmartDevice.getIpAddress()
				+ SLConstants.GET_SPOTIFY_URL;
		SLRequestHandler.getInstance().sendRequest(Request.Method.GET, url,
				new SLRequestHandler.RequestCompletedCallback() {

					@Override
					public void onSuccess(String response) {
						if(mediaSource != null){
							parseForSpotifyLoginInfo(response, mediaSource);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						SLLog.e(TAG, "getSpotifyInfo onFailure");
						if (mediaSource == null) {
							showLoadingProgress(false);
						}
					}
				});
	}

	/**
	 * A non-empty activeUser shows the source and an empty one hides it; a reply without that key
	 * leaves the flag as it was. Example: {"activeUser":""} hides Spotify. On a JSON error the
	 * adapter is not notified.
	 */
	private void parseForSpotifyLoginInfo(String response, SLMediaSource mediaSource) {
		try {
			JSONObject obj = new JSONObject(response);
			if(obj.has("activeUser")) {
				String activeUser = obj.getString("activeUser");
				if (!TextUtils.isEmpty(activeUser)) {
					mediaSource.setShow(true);
				} else {
					mediaSource.setShow(false);
				}
			}
			SLLog.d(TAG, "Spotify is logined = " + mediaSource.isShow()) ;
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty on purpose: loading happens in onCreateSubActivityView and again in onResume.
	 */
	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
		// The right text is the edit/finish toggle, which getTitleBarConfig shows only when
		// isChinaRegion() is false.
		if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED) {
			editMediaSources(v);
		}
		else if(clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes the screen even while in edit mode, rather than first leaving edit mode.
		finish();
	}

	/**
	 * Keeps only sources that are both shown and editable. With setData these can only be ids 37
	 * and 1000 whose status reply marked them logged in. Example: Deezer shown and Spotify hidden
	 * leaves just Deezer.
	 */
	private void updateRemoveableMediaSources() {
		mRemoveableMediaSourcesList.clear();
		for (SLMediaSource s : mMediaSourcesList) {
			if(s.isShow() && s.isEditable()) {
				mRemoveableMediaSourcesList.add(s);
			}
		}
	}

	/**
	 * The adapter's list is swapped before isEdit flips, and the edit state and refresh follow.
	 * The title and button text change only when the clicked view is a TextView.
	 */
	private void editMediaSources(View v) {
		if(isEdit) {
			if (v instanceof TextView) {
				((TextView) v).setText(R.string.title_edit);
				refreshTitle(getResources().getString(R.string.select_music_src));
			}
			mAdapter.setAdapterData(mMediaSourcesList);
		}
		else {
			if (v instanceof TextView) {
				((TextView) v).setText(R.string.finish);
				refreshTitle(getResources().getString(R.string.edit_music_src));
			}
			// Rebuilt on every entry to edit mode so it reflects the latest show flags.
			updateRemoveableMediaSources();
			mAdapter.setAdapterData(mRemoveableMediaSourcesList);
		}
		isEdit = !isEdit;
		SLLog.d(TAG, "Current edit state is " + isEdit);
		mAdapter.setEditState(isEdit);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Confirm starts the logout task for id 37 or 1000 and marks the source unsupported at once,
	 * before the task reports back. Cancel only closes the dialog.
	 */
	private void unRegisterMediaService(final SLMediaSource source) {
		View view = View.inflate(this, R.layout.dialog_exit_app, null);
		TextView text_message = (TextView) view
				.findViewById(R.id.text_message);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		String txtMessage;
		txtMessage = getString(R.string.message_cancel_third_account);
		text_message.setText(txtMessage);
		final Dialog dialog = SLCommonUtility.getDialog(this, view);

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				
					case R.id.btn_cancel:
						dialog.dismiss();
						break;
					case R.id.btn_confirm:
						toConfirm();
						source.setSupport(false);
						dialog.dismiss();
						break;
						default :
						break;
				}
			}

			// The progress dialog opened here is dismissed by the task's onPostExecute on every
			// outcome that reaches it.
			private void toConfirm() {
				switch (source.getId()) {
					case 37:
						showLoadingProgress(true);
						new LogoutFromDeezerAccount(source).execute();
						break;
					case 1000:
						showLoadingProgress(true);
						new LogoutFromSpotifyAccount(source).execute();
						break;
				}
			}
		};
		btn_cancel.setOnClickListener(onClickListener);
		btn_confirm.setOnClickListener(onClickListener);

		dialog.show();
	}

	/**
	 * Handles the Spotify logout reply. Code 1 hides the source, shows a toast and removes it from
	 * the edit list. Codes 0 and 2 to 6 show the failure toast with the code. Any other number
	 * takes the empty default branch.
	 */
	private void parseResult(String result, SLMediaSource mediaSource) {
		String[] temp = result.split("qwhgpstgriz");
		// The body must contain the separator at least once, since the code is taken second to
		// last; for example "a<sep>1<sep>b" splits into three parts and parses "1". A missing or
		// non-numeric code closes the dialog as a failure.
		if (temp.length < 2) {
			showLoadingProgress(false);
			return;
		}
		String code = temp[temp.length - 2];		
		int intCode;
		try {
			intCode = Integer.valueOf(code);
		} catch (NumberFormatException e) {
			showSpotifyLogoutFailInfo(code);
			return;
		}
		SLLog.d("hxx", "intCode= " + intCode);
		switch (intCode) {
			case 0:
				showSpotifyLogoutFailInfo(code);
				break;
			case 1:
				{
					showLoadingProgress(false);
					Toast.makeText(getApplicationContext(), "Spotify Logout Success", Toast.LENGTH_SHORT).show();
					mediaSource.setShow(false);
					mediaSourceRemoved(mediaSource);
				}
				break;
			case 2:
				showSpotifyLogoutFailInfo(code);
				break;
			case 3:
				showSpotifyLogoutFailInfo(code);
				break;
			case 4:
				showSpotifyLogoutFailInfo(code);
				break;
			case 5:
				showSpotifyLogoutFailInfo(code);
				break;
			case 6:
				showSpotifyLogoutFailInfo(code);
				break;
			default:
				break;
		}
	}

	/**
	 * Also used for a code that is not a number, so the raw text appears in the toast.
	 */
	private void showSpotifyLogoutFailInfo(String info) {
		showLoadingProgress(false);
		Toast.makeText(getApplicationContext(), "spotify logout fail code: " + info, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		// The right button stays hidden; the right text holding the edit label is added only when
		// isChinaRegion() is false, which matches the RIGHT_TXT_CLICKED handling.
		SLTitleBarConfig config = new SLTitleBarConfig();
		config.setShowTitleBar(true);
		config.setTxtOnTitleBar(getResources().getString(R.string.select_music_src));
		config.setShowLeftBtnInTitleBar(true);
		config.setShowRightBtnInTitleBar(false);
		config.setShowTextInTitleBar(true);
		config.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		if(!SLPulseFlexApp.getInstance().isChinaRegion()) {
			config.setShowRightTxtInTitleBar(true);
			config.setTxtOnTitleBarRight(getResources().getString(R.string.title_edit));
		}
		return config;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForegroundUi = true;
		// Paired with the removal in onPause, so type 0 and type 1 notifications are taken only
		// while this screen is in the foreground.
		mSmartDevice.addMediaInfoChangeNotifier(this);
		// The list is rebuilt every time the screen comes to the front, once the notifier is
		// registered, so returning from the login screen re-reads the device's sources and a
		// reply to the home screen request is not missed.
		updateMediaSources();
	}
	
	@Override
	protected void onPause() {
		isForegroundUi = false;
		mSmartDevice.removeMediaInfoChangeNotifier(this);
		super.onPause();
		
	}
	
	/**
	 * When the device has no list yet, it is asked for its home screen and setData(null) leaves
	 * the current entries as they were. The list is then refilled by a type 0 notification or the
	 * next onResume.
	 */
	private void updateMediaSources() {
		ArrayList<SLMediaSource> mediaSources = mSmartDevice.getMediaSources();
		
        if(mediaSources == null) {
        	SLLog.e(TAG, "media sources is null, request home screen.");
        	mSmartDevice.sendHomeScreenCommand();
        }
        
        setData(mediaSources);
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		SLLog.i(TAG, "onCreateSubActivityView mSmartDevice : " + mSmartDevice);

		View view = layoutInflater.inflate(R.layout.activity_music_source,
				null);
		srcListView = (ListView) view.findViewById(R.id.music_src_list);
		// The adapter must exist before updateMediaSources runs, because the Deezer and Spotify
		// status callbacks started there call notifyDataSetChanged on it.
		mAdapter = new SLMediaSourceAdapter_BK(this, mMediaSourcesList);
		updateMediaSources();
		
		// Marks the device's stored default source as selected in the adapter.
		mAdapter.setDefaultMediaSource(SLDefaultMusicSourceManager.getInstance().getDeviceDefaultMusicSource(mSmartDevice));
		srcListView.setAdapter(mAdapter);
		srcListView.setOnItemClickListener(new MusicTargetItemListener());
		
		mMediaController = SLMediaController.getInstance();
		// Attach failures are only logged; the screen still opens.
		try {
			mMediaController.attachUi(TAG, this);
		} catch (Exception e) {
			SLLog.e(TAG, e.toString());
			e.printStackTrace();
		}
		return view;
	}

	@Override
	protected void onDestroy() {
		
		try {
			// Detaches under the same TAG key used in onCreateSubActivityView.
			mMediaController.detachUi(TAG);
		} catch (Exception e) {
			SLLog.e(TAG, e.toString());
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Only the edit list loses the entry; the source stays in mMediaSourcesList, hidden by its
	 * show flag. When the removed source is Deezer (37) and it was the device default, the default
	 * moves to local music (1002) in the adapter and the manager, and is then re-initialised.
	 */
	private void mediaSourceRemoved(SLMediaSource source) {
		mRemoveableMediaSourcesList.remove(source);
		mAdapter.notifyDataSetChanged();
		if(37 == SLDefaultMusicSourceManager.getInstance().getDeviceDefaultMusicSource(mSmartDevice)
				&& 37 == source.getId()) {
			mAdapter.setDefaultMediaSource(1002);
			SLDefaultMusicSourceManager.getInstance().setDeviceDefaultMusicSource(mSmartDevice, 1002);
			SLDefaultMusicSourceManager.getInstance().initDeviceDefaultMusicSource(mSmartDevice);
		}
	}

	/**
	 * The position is read from whichever list the adapter shows, so it has to follow isEdit.
	 */
	class MusicTargetItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			SLMediaSource mediaSource;
			if (!isEdit) {
				mediaSource = mMediaSourcesList.get(position);
			} else {
				mediaSource = mRemoveableMediaSourcesList.get(position);
			}
			if (!isEdit) {
				switch (mediaSource.getId()) {
					case 2000:
						handleQqMusicClick();
						break;
					case 2001:
						handleKugouMusicClick();
						break;
					case 2002:
						handleWangyiMusicClick();
						break;
					case 2003:
						handleXimalayaMusicClick();
						break;
					case 2004:
						handleXiamiMusicClick();
						break;
					case 37:
						// A shown Deezer entry means it is logged in, so it is selected. Otherwise
						// the login screen opens for this device with service id 37.
						if(mediaSource.isShow()) {
							mSelectedMediaSourceId = 37;
							showLoadingProgress(true);
							mAdapter.setDefaultMediaSource(mediaSource.getId());
							// The default is stored before the switch is requested, and
							// initDeviceDefaultMusicSource runs after the switch.
							SLDefaultMusicSourceManager.getInstance().setDeviceDefaultMusicSource(mSmartDevice, 37);
							mCallbacks.switchMusicSource(mSmartDevice, SLMediaController.MediaSource.DEEZER_MUSIC_SOURCE);
							SLDefaultMusicSourceManager.getInstance().initDeviceDefaultMusicSource(mSmartDevice);
						}
						else {
							Intent intent = new Intent(MediaSourceActivity.this, SLThirdPartyLoginActivity.class);
							intent.putExtra("device_uuid", mSmartDevice.getUuid());
							intent.putExtra("music_service_id", 37);
							startActivity(intent);
						}
						break;
					case 1000:
						// Spotify is not switched here; a click only launches its app.
						handleSpotifyClick();
						break;
					case 1002:
						// No progress dialog is opened for local or network music, yet the pending
						// id is still cleared by the matching type 1 notification.
						mSelectedMediaSourceId = 1002;
						mAdapter.setDefaultMediaSource(mediaSource.getId());
						SLDefaultMusicSourceManager.getInstance().setDeviceDefaultMusicSource(mSmartDevice, 1002);
						mCallbacks.switchMusicSource(mSmartDevice, SLMediaController.MediaSource.LOCAL_MUSIC_SOURCE);
						break;
					case 4:
						mSelectedMediaSourceId = 4;
						mAdapter.setDefaultMediaSource(mediaSource.getId());
						SLDefaultMusicSourceManager.getInstance().setDeviceDefaultMusicSource(mSmartDevice, 4);
						mCallbacks.switchMusicSource(mSmartDevice, SLMediaController.MediaSource.NETWORK_MUSIC_SOURCE);
						break;
					default:
						break;
				}
			}
			else {
				unRegisterMediaService(mediaSource);
			}
			// Refreshed after every click so a new default marking shows.
			mAdapter.notifyDataSetChanged();
		}
	}

	private void handleQqMusicClick() {
		// Each of these handlers passes one package name to SLCommonUtility.launchApp and does
		// nothing else.
		SLCommonUtility.launchApp(this, "com.tencent.qqmusic");
	}

	private void handleKugouMusicClick() {
		SLCommonUtility.launchApp(this, "com.kugou.android");
	}

	private void handleWangyiMusicClick() {
		SLCommonUtility.launchApp(this, "com.netease.cloudmusic");
	}

	private void handleXimalayaMusicClick() {
		SLCommonUtility.launchApp(this, "com.ximalaya.ting.android");
	}

	private void handleXiamiMusicClick() {
		SLCommonUtility.launchApp(this, "fm.xiami.main");
	}

	private void handleSpotifyClick() {
		SLCommonUtility.launchApp(this, "com.spotify.music");
	}

	/**
	 * Given a source, the reply updates its show flag. Given null, the progress dialog is shown
	 * and parseSuccessResponse handles the reply.
	 */
	private void getDeezerInfo(final SLMediaSource mediaSource) {
		if (mediaSource == null) {
			showLoadingProgress(true);
		}
		String url = SLConstants.HTTP + mSmartDevice.getIpAddress()
				+ SLConstants.GET_DEEZER_URL;
		SLLog.i("zc","Deezer GetStatu :: " + url);
		SLRequestHandler.getInstance().sendRequest(Request.Method.GET, url,
				new SLRequestHandler.RequestCompletedCallback() {

					@Override
					public void onSuccess(String response) {
						
						if (mediaSource == null) {
							showLoadingProgress(false);
							parseSuccessResponse(response);
						}
						else {
							parseForLoginInfo(response, mediaSource);
						}
					}

					@Override
					public void onFailure(VolleyError error) {
						SLLog.e(TAG, "getDeezerInfo onFailure");
						if (mediaSource == null) {
							showLoadingProgress(false);
						}
					}
				});
	}

	/**
	 * A "Message" equal to the user_not_loggedin string resource hides the source, and any other
	 * message leaves the flag unchanged. A "Login Information" key shows it. Example: {"Login
	 * Information":{}} marks Deezer logged in.
	 */
	private void parseForLoginInfo(String response, SLMediaSource mediaSource) {
		try {
			JSONObject obj = new JSONObject(response);
			if (obj.has("Message")) {
				String message = obj.getString("Message");
				if (TextUtils.equals(message,getString(R.string.user_not_loggedin))) {
					mediaSource.setShow(false);
				}
			}
			else if(obj.has("Login Information")) {
				mediaSource.setShow(true);
			}
			SLLog.d(TAG, "Deezer is logined = " + mediaSource.isShow()) ;
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the progress dialog when the reply has a "Message" key or is not valid JSON.
	 */
	private void parseSuccessResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			if (obj.has("Message")) {
				String message = obj.getString("Message");
				showLoadingProgress(false);
				TextUtils.equals(message,getString(R.string.user_not_loggedin));
			}
		} catch (JSONException e) {
			showLoadingProgress(false);
			e.printStackTrace();
		}
	}

	/**
	 * Posts the form field DeleteUserSpotify=1 to the device. It returns the body only on HTTP 200
	 * and null on any other status or exception.
	 */
	private class LogoutFromSpotifyAccount extends
			AsyncTask<Void, Void, String> {

		private SLMediaSource mediaSource;
		
		public LogoutFromSpotifyAccount(SLMediaSource mediaSource) {
			this.mediaSource = mediaSource;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// A new client per task, shut down in the finally block, so no connection outlives the
			// request.
			HttpClient httpclient = new DefaultHttpClient();
			String url = SLConstants.HTTP + mSmartDevice.getIpAddress()
			+ SLConstants.SET_SPOTIFY_DELETE_URL ;

			SLLog.d("hxx", "spotify logout(delete): " + url);
			HttpPost httppost = new HttpPost(url);

			try {
				List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(1);
				networkSettingsPairs.add(new BasicNameValuePair("DeleteUserSpotify", "1"));
				httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs));

				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity());
				} else if (response.getEntity() != null) {
					// Consuming the unused body of a non-200 reply releases its connection.
					response.getEntity().consumeContent();
				}
			} catch (ClientProtocolException e) {
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			} catch (IOException e) {
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			} catch (Exception e) {
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null covers both a non-200 status and a thrown exception; either way only the dialog
			// is closed.
			if (result != null) {
				SLLog.i("hxx", "delete!!! " + result);
				parseResult(result, mediaSource);
			} else {
				showLoadingProgress(false);
			}
		}

	}

	/**
	 * Posts to the device's Deezer logout URL and hands the raw response to onPostExecute, which
	 * reads only its status line after the body has been consumed.
	 */
	private class LogoutFromDeezerAccount extends
			AsyncTask<Void, Void, HttpResponse> {
		
		private SLMediaSource mediaSource;
		
		public LogoutFromDeezerAccount(SLMediaSource mediaSource) {
			this.mediaSource = mediaSource;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = SLConstants.HTTP + mSmartDevice.getIpAddress()
					+ SLConstants.SET_DEEZER_URL + SLConstants.DEEZER_LOGOUT;

			HttpPost httppost = new HttpPost(url);
			HttpResponse response = null;
			try {
				List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(1);
				// One pair with an empty name and value, which encodes to a lone "=" body.
				networkSettingsPairs.add(new BasicNameValuePair("", ""));
				httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs));
				SLLog.i("zc", "### Deezer Logout :: " + httppost.getURI().toString());
				response = httpclient.execute(httppost);
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} catch (ClientProtocolException e) {
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			} catch (IOException e) {
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			} catch (Exception e) {
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			// Success requires a response with status 200; null means the request threw.
			if (result != null
					&& result.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				SLLog.i(TAG, "Logout Success!!!");
				showLoadingProgress(false);
				Toast.makeText(getApplicationContext(),"Deezer Logout Success", Toast.LENGTH_SHORT).show();
				mediaSource.setShow(false);
				mediaSourceRemoved(mediaSource);
			} else {
				showLoadingProgress(false);
			}
		}

	}
	
	
	/**
	 *消息回调
	 */
	@Override
	public void notifyDataSetChanged(int updateType) {
		SLLog.d(TAG, "Screen id = " + mSmartDevice.getScreenId());
		// Type 0 queues a rebuild of the list with post instead of running it in place. Type 1
		// checks a pending switch, and any other type is ignored.
		if(updateType == 0) {
			post(mGetingMediaSourcesRunnable);
		}
		else if(1 == updateType) {
			switch(mSelectedMediaSourceId) {
				case 4:
					// For network music (4) the device must report screen id "102.1" with title
					// "Media Server".
					if("102.1".equals(mSmartDevice.getScreenId()) && "Media Server".equals(mSmartDevice.getTitle())) {
						mSelectedMediaSourceId = -1;
						showLoadingProgress(false);
					}
					break;
				case 1002:
					// Local music (1002) matches screen id "102.2" with a title that contains this
					// phone's device uuid or equals the device name. The null check protects the
					// contains call.
					if("102.2".equals(mSmartDevice.getScreenId()) && mSmartDevice.getTitle() != null && 
						(mSmartDevice.getTitle().contains(SLCommonUtility.getDeviceUuid(SLPulseFlexApp.getInstance())) || mSmartDevice.getTitle().equals(mSmartDevice.getName())) ) {
						mSelectedMediaSourceId = -1;
						showLoadingProgress(false);
					}
					break;
				case 37:
					// For Deezer (37), screen id "102.1" with title "DeezerService" ends the wait.
					if("102.1".equals(mSmartDevice.getScreenId()) && "DeezerService".equals(mSmartDevice.getTitle())) {
						mSelectedMediaSourceId = -1;
						showLoadingProgress(false);
					}
					break;
				default:
					break;
			}
		}
	}
	
	private Runnable mGetingMediaSourcesRunnable = new Runnable() {

		@Override
		public void run() {
			// Every call that gets a non-null list also sends fresh Deezer and Spotify status
			// requests through setData. setData does not notify the adapter, hence the explicit
			// refresh.
			ArrayList<SLMediaSource> mediaSources = mSmartDevice.getMediaSources();
			setData(mediaSources);
			mAdapter.notifyDataSetChanged();
		}
		
	};

	@Override
	public void setCallbacks(SLMediaController.MediaUiCallbacks callbacks) {
		// Used by item clicks for ids 37, 1002 and 4 to request the switch.
		mCallbacks = callbacks;
	}

	@Override
	public void showLoadingProgress(boolean visible) {
		// Shared by the status requests, the source switch and both logout tasks.
		if(visible) {
			showProgressDialog(null);
		}
		else {
			dismissProgressDialog();
		}
	}

	/**
	 * Left empty, so controller errors produce no dialog or toast on this screen.
	 */
	@Override
	public void showErrorDialog(String deviceId, long delayMillis) {
		
	}

	@Override
	public void showErrorToast(String deviceId, String errorMSG) {
		
	}
	
	@Override
	public boolean isForegroundUi() {
		return isForegroundUi;
	}
	
	@Override
	public void dismissErrorDialog(String deviceId) {
		
	}
	
}
