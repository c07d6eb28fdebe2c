/*
 * Shows the music sources a smart device offers, lets the user pick one as the device's default,
 * and in edit mode lets the user log out of editable accounts. onInit resolves the device from the
 * "device_uuid" extra. onCreateSubActivityView builds the adapter over mMediaSourcesList, and
 * onStart refills that list from the device through setData. Outside the China region, setData
 * also sends status queries for ids 37 and 1000; their callbacks set each source's show flag and
 * refresh the adapter. A default selection keeps a progress dialog up until notifyDataSetChanged,
 * registered from onResume to onPause, sees the matching screen state; logouts run as AsyncTasks.
 */
package com.galnetia.pulseflex.ui;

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

import com.android.volley.Request.Method;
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
import com.galnetia.pulseflex.ui.activity.SLBaseActivity;
import com.galnetia.pulseflex.ui.activity.SLThirdPartyLoginActivity;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLRequestHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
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

public class SLMusicSourceActivity extends SLBaseActivity
		implements IntrDataChangeNotifier, SLMediaController.MediaSourceUi {

	private static final String TAG = SLMusicSourceActivity.class.getSimpleName();
	
	/**
	 * True while the list shows only removable sources. editMediaSources toggles it, and the item
	 * click listener reads it to decide which list a position indexes into.
	 */
	private boolean isEdit = false;
	
	private ListView srcListView;
	
	private SLMediaSourceAdapter_BK mAdapter;
	
	private SLSmartDevice mSmartDevice;
	
	/**
	 * The adapter is built over this same instance, so setData refills it in place rather than
	 * replacing it, and the adapter shows the change after notifyDataSetChanged.
	 */
	private ArrayList<SLMediaSource> mMediaSourcesList = new ArrayList<SLMediaSource>();
	
	/**
	 * Holds the entries of mMediaSourcesList that have both show and editable set. It is rebuilt
	 * each time edit mode is entered, and item positions index into it while editing.
	 */
	private ArrayList<SLMediaSource> mRemoveableMediaSourcesList = new ArrayList<SLMediaSource>();
	
	/**
	 * Id of a selection still waiting for the device to confirm; -1 means none. Item clicks set it
	 * for ids 4, 37 and 1002, and notifyDataSetChanged resets it once the screen state matches.
	 */
	private int mSelectedMediaSourceId = -1;
	
	/**
	 * Stored by setCallbacks when the media controller hands over its callbacks.
	 */
	private SLMediaController.MediaUiCallbacks mCallbacks;
	
	/**
	 * Set in onCreateSubActivityView; onDestroy detaches this screen from it under the same TAG
	 * key used to attach.
	 */
	private SLMediaController mMediaController;

	@Override
	protected void onInit() {
		// Callers pass the device uuid under "device_uuid"; the login activity started from the
		// item listener receives it under the same key.
		final String uuid = getIntent().getStringExtra("device_uuid");
		mSmartDevice = getSmartDeviceOfUuid(uuid);
		
		// Every request URL in this class is built from the device's IP address, so without a
		// device the screen closes.
		if(mSmartDevice == null)
		{
			finish();
		}
	}

	/**
	 * Tries the smart-device controller first, then scans the zone controller's master devices for
	 * a case-insensitive uuid match. Returns null when neither source has the device.
	 */
	private SLSmartDevice getSmartDeviceOfUuid(String deviceUuid) {
		SLSmartDevice device = SLSmartDeviceController.getInstance().getSmartDevice(deviceUuid);
		if(device == null)
		{
			List<SLSmartDevice> masterDeviceList = SLZoneController.getInstance().getAllMasterSmartDevices();
			for(SLSmartDevice masterDevice : masterDeviceList)
			{
				if(deviceUuid.equalsIgnoreCase(masterDevice.getUuid()))
				{
					device = masterDevice;
					break;
				}
			}
		}
		
		return device;
	}
	
	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {

	}
	
	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
		// The right title text toggles edit mode; the left button closes the screen.
		if(clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED)
		{
			editMediaSources(v);
		}
	    else if(clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED)
	    {
	    	finish();
	    }		
	}
	
	@Override
    public void onBackPressed() 
    {
		// Back closes the screen the same way as the title bar's left button.
		finish();
    }
	
	/**
	 * A null list leaves the current contents untouched. The first pass keeps only ids 4 and 1002,
	 * names them from string resources and marks them shown and not editable, so they stay in
	 * device-list order ahead of everything else.
	 */
	private void setData(ArrayList<SLMediaSource> list)
	{
		if(list != null)
		{
			mMediaSourcesList.clear();

			// Example outside China: a device list [1000, 4, 37, 1002] gives [4, 1002] after this
			// pass, then [4, 1002, 1000, 37] after the next. Ids not matched in either pass are
			// dropped.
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
				}
			}
			// Outside China, ids 37 and 1000 are added as editable. Their show flag is left as it
			// was until the status query answers, and contains() stops the same source object from
			// being added twice.
			if(!SLPulseFlexApp.getInstance().isChinaRegion()) {
				for (SLMediaSource source : list) {
					switch (source.getId()) {
						case 37:
							source.setEditable(true);

							if (!mMediaSourcesList.contains(source)) {
								mMediaSourcesList.add(source);
							}
							// Each refresh sends a fresh status request. setData runs from
							// onStart, onCreateSubActivityView and every type 0 notification, so
							// the login state is re-queried each time.
							getDeezerInfo(source);
							break;
						case 1000:
							source.setEditable(true);
							if (!mMediaSourcesList.contains(source)) {
								mMediaSourcesList.add(source);
							}
							getSpotifyInfo(source);
							break;
					}
				}
			}else{
				// In the China region, five fixed entries with ids 2000 to 2004 are appended
				// whatever the device reports. They are not editable, so they never reach the
				// removable list.
				SLMediaSource tempSource = new SLMediaSource();
				tempSource.setShow(true);
				tempSource.setEditable(false);
				tempSource.setName(getString(R.string.qq_music_name));
				tempSource.setId(2000);
				if (!mMediaSourcesList.contains(tempSource)) {
					mMediaSourcesList.add(tempSource);
				}

				tempSource = new SLMediaSource();
				tempSource.setShow(true);
				tempSource.setEditable(false);
				tempSource.setName(getString(R.string.kugou));
				tempSource.setId(2001);
				if (!mMediaSourcesList.contains(tempSource)) {
					mMediaSourcesList.add(tempSource);
				}

				tempSource = new SLMediaSource();
				tempSource.setShow(true);
				tempSource.setEditable(false);
				tempSource.setName(getString(R.string.wangyi));
				tempSource.setId(2002);
				if (!mMediaSourcesList.contains(tempSource)) {
					mMediaSourcesList.add(tempSource);
				}

				tempSource = new SLMediaSource();
				tempSource.setShow(true);
				tempSource.setEditable(false);
				tempSource.setName(getString(R.string.xiamalaya));
				tempSource.setId(2003);
				if (!mMediaSourcesList.contains(tempSource)) {
					mMediaSourcesList.add(tempSource);
				}

				tempSource = new SLMediaSource();
				tempSource.setShow(true);
				tempSource.setEditable(false);
				tempSource.setName(getString(R.string.xiami));
				tempSource.setId(2004);
				if (!mMediaSourcesList.contains(tempSource)) {
					mMediaSourcesList.add(tempSource);
				}
			}
		}
	}

	/**
	 * Queries the device's status endpoint through SLRequestHandler, and the response decides
	 * whether the source is shown. Only a null source shows a progress dialog; setData always
	 * passes a non-null one.
	 */
	private void getSpotifyInfo(final SLMediaSource mediaSource)
	{
		if(mediaSource == null) {
			showProgressDialog(null);
		}

		String url = SLConstants.HTTP + mSmartDevice.getIpAddress() + SLConstants.GET_SPOTIFY_URL;
		SLRequestHandler.getInstance().sendRequest(Method.GET, url, new SLRequestHandler.RequestCompletedCallback() {
			@Override
			public void onSuccess(String response)
			{
				if(mediaSource != null)
				{
					SLMusicSourceActivity.this.parseForSpotifyLoginInfo(response, mediaSource);
				}
			}

			@Override
			public void onFailure(VolleyError error)
			{
				SLLog.e(TAG, "getSpotifyInfo onFailure");

				if(mediaSource == null)
				{
					SLMusicSourceActivity.this.dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * The show flag changes only when "activeUser" is present: non-empty shows the source and
	 * empty hides it. A response without the key keeps the previous flag, and malformed JSON is
	 * logged without refreshing the adapter.
	 */
	private void parseForSpotifyLoginInfo(String response, SLMediaSource mediaSource)
	{
		try
		{
			JSONObject obj = new JSONObject(response);

			if(obj.has("activeUser")){
				String activeUser = obj.getString("activeUser");
				if(!TextUtils.isEmpty(activeUser)){
					mediaSource.setShow(true);
				}else{
					mediaSource.setShow(false);
				}
			}

			SLLog.d(TAG, "Spotify is logined = " + mediaSource.isShow());
			mAdapter.notifyDataSetChanged();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On a null list the device is asked for its home screen. setData ignores the null, so the
	 * list keeps its current contents until a type 0 notification refills it.
	 */
	private void updateMediaSources() {
		ArrayList<SLMediaSource> mediaSources = mSmartDevice.getMediaSources();
		if (mediaSources == null) {
			SLLog.e(TAG, "media sources is null, request home screen.");
			mSmartDevice.sendHomeScreenCommand();
		}

		setData(mediaSources);
	}
	
	/**
	 * Reflects the show flags at the moment edit mode is entered. For example, a source with id
	 * 1000 whose status reply had an empty active user has show false and is left out.
	 */
	private void updateRemoveableMediaSources() {
		mRemoveableMediaSourcesList.clear();
		
		for (SLMediaSource source : mMediaSourcesList) {
			if (source.isShow() && source.isEditable()) {
				mRemoveableMediaSourcesList.add(source);
			}
		}
	}

	/**
	 * Leaving edit mode restores the full list and title; entering it rebuilds the removable list
	 * and then hands it to the adapter. When the clicked view is not a TextView, the labels stay
	 * as they were but the data and edit state still switch.
	 */
	private void editMediaSources(View v)
	{
		if(this.isEdit)
		{
			if(v instanceof TextView) {
				TextView txtTitleRight = (TextView) v;
				txtTitleRight.setText(R.string.title_edit);
				refreshTitle(getResources().getString(R.string.select_music_src));
			}
			
			mAdapter.setAdapterData(mMediaSourcesList);
		}
		else
		{
			if(v instanceof TextView)
			{
                TextView txtTitleRight = (TextView) v;
                txtTitleRight.setText(R.string.finish);
				refreshTitle(getResources().getString(R.string.edit_music_src));
			}

			updateRemoveableMediaSources();
			mAdapter.setAdapterData(mRemoveableMediaSourcesList);
		}

		// The flag flips after the data swap, so the adapter's edit state and the click listener
		// agree with the list the adapter now holds.
		this.isEdit = !this.isEdit;
		SLLog.d(TAG, "Current edit state is " + this.isEdit);
		mAdapter.setEditState(this.isEdit);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Asks for confirmation in a custom dialog; only the confirm button starts a logout, which
	 * toConfirm picks by source id. Ids other than 37 and 1000 start no request but are still
	 * marked unsupported.
	 */
	private void unRegisterMediaService(final SLMediaSource source){
		View view = View.inflate(this, R.layout.dialog_exit_app, null);
		TextView text_message = (TextView) view.findViewById(R.id.text_message);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
		final String txtMessage = getString(R.string.message_cancel_third_account);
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
						// Runs right after the task is queued, before its result is known, so the
						// source stays marked unsupported even if the logout later fails.
						source.setSupport(false);
						dialog.dismiss();
						break;
				}
			}

			private void toConfirm(){
				switch (source.getId()) {
					case 37:
						// The progress dialog is dismissed later by the task's result handling,
						// not here.
						showProgressDialog(null);
						new LogoutFromDeezerAccount(source)
								.execute();
						break;
					case 1000:
						showProgressDialog(null);
						new LogoutFromSpotifyAccount(source)
								.execute();
						break;
				}
			}
		};
		btn_cancel.setOnClickListener(onClickListener);
		btn_confirm.setOnClickListener(onClickListener);
		dialog.show();
	}

	/**
	 * Spotify logout result: the status code is the second-to-last token
	 * after splitting on the separator; 1 means success.
	 **/
	private void parseResult(String result, SLMediaSource mediaSource) {
		// The status code is the second-to-last token after splitting on the separator. For
		// example, tokens ["a", "1", "b"] give temp.length - 2 = 1, so the code is "1" and the
		// logout succeeded. Codes 0 and 2 to 6 show the failure toast. A missing or non-numeric
		// code closes the dialog as a failure.
		String[] temp = result.split("qwhgpstgriz");
		// With fewer than two tokens no code can be read, so the dialog closes without a toast.
		if (temp.length < 2) {
			dismissProgressDialog();
			return;
		}
		// The toast for a failure or non-numeric code shows this raw token as its code text.
		String code = temp[temp.length - 2];
		int intCode;
		try {
			intCode = Integer.valueOf(code);
		} catch (NumberFormatException e) {
			showSpotifyLogoutFailInfo(code);
			return;
		}
		SLLog.d("hxx", "intCode= " + intCode);
		String info = code;
		switch (intCode) {
			case 0:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				showSpotifyLogoutFailInfo(info);
				break;

			// Success hides the source and drops it from the removable list through
			// mediaSourceRemoved, the same path the id 37 logout uses.
			case 1:
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "Spotify Logout Success", Toast.LENGTH_SHORT).show();
				mediaSource.setShow(false);
				mediaSourceRemoved(mediaSource);
				break;

			default:
				break;
		}
	}

	private void showSpotifyLogoutFailInfo(String info) {
		dismissProgressDialog();
		Toast.makeText(getApplicationContext(), "spotify logout fail code: "
				+ info, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		// The edit text is added only outside the China region, so edit mode, and with it logout,
		// can only be reached there. This matches setData, where the China entries are never
		// editable.
		SLTitleBarConfig config = new SLTitleBarConfig();
		config.setShowTitleBar(true);
		config.setTxtOnTitleBar(getResources().getString(R.string.select_music_src));
		config.setShowLeftBtnInTitleBar(true);
		config.setShowRightBtnInTitleBar(false);
		config.setShowTextInTitleBar(true);
		config.setLeftBtnInTitleBarBkgResId(R.drawable.back);

		if(!SLPulseFlexApp.getInstance().isChinaRegion()){
			config.setShowRightTxtInTitleBar(true);
			config.setTxtOnTitleBarRight(getResources().getString(R.string.title_edit));
		}
		
		return config;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Refreshing here means that returning from the login activity picks up the device's
		// current list and re-queries login status.
		updateMediaSources();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Notifications reach this screen only while it is resumed; anything the device reports
		// between onPause and onResume is missed.
		mSmartDevice.addMediaInfoChangeNotifier(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		mSmartDevice.removeMediaInfoChangeNotifier(this);
	}
	
	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		SLLog.i(TAG, "onCreateSubActivityView mSmartDevice : " + mSmartDevice);
		
		View view = layoutInflater.inflate(R.layout.activity_music_source,
				null);
		
		srcListView = (ListView) view.findViewById(R.id.music_src_list);

		// The adapter shares mMediaSourcesList, so the updateMediaSources call that follows fills
		// the very list the adapter renders.
		mAdapter = new SLMediaSourceAdapter_BK(this, mMediaSourcesList);
		updateMediaSources();
		// Highlights the default that the manager has stored for this device.
		mAdapter.setDefaultMediaSource(SLDefaultMusicSourceManager.getInstance().getDeviceDefaultMusicSource(mSmartDevice));
		srcListView.setAdapter(mAdapter);
		srcListView.setOnItemClickListener(new MusicTargetItemListener());

		mMediaController = SLMediaController.getInstance();
		try {
			// Attach failures are logged and swallowed so the screen still shows.
			mMediaController.attachUi(TAG, SLMusicSourceActivity.this);
		} catch (Exception e){
			SLLog.e(TAG, e.toString());
			e.printStackTrace();
		}
		return view;
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Failures are swallowed so that super.onDestroy always runs.
			mMediaController.detachUi(TAG);
		} catch (Exception e){
			SLLog.e(TAG, e.toString());
			e.printStackTrace();
		}
		
		super.onDestroy();
	}
	
	/**
	 * Only the removable list loses the source; mMediaSourcesList keeps it with show false.
	 * Example: default 37 and removed id 37 gives a new default of 1002 in the adapter and the
	 * manager; default 4 and removed id 37 leaves the default unchanged.
	 */
	private void mediaSourceRemoved(SLMediaSource source)
	{
		mRemoveableMediaSourcesList.remove(source);

		mAdapter.notifyDataSetChanged();

		// Removing Deezer while it is the default falls back to local music
		if(SLDefaultMusicSourceManager.getInstance().getDeviceDefaultMusicSource(mSmartDevice) == 37 &&
				37 == source.getId())
		{
			mAdapter.setDefaultMediaSource(1002);
			SLDefaultMusicSourceManager.getInstance().setDeviceDefaultMusicSource(mSmartDevice, 1002);
			SLDefaultMusicSourceManager.getInstance().initDeviceDefaultMusicSource(mSmartDevice);
		}
	}
	
	/**
	 * POSTs a form to the device's logout URL on a background thread. Returns the response with
	 * its body already consumed, or null if any exception was caught.
	 */
	private class LogoutFromDeezerAccount extends AsyncTask<Void, Void, HttpResponse>{
		
		private SLMediaSource mediaSource;
		
		public LogoutFromDeezerAccount(SLMediaSource mediaSource){
			this.mediaSource = mediaSource;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpResponse doInBackground(Void... params) {
			HttpClient httpclient = new DefaultHttpClient();
			String url = SLConstants.HTTP + mSmartDevice.getIpAddress() + SLConstants.SET_DEEZER_URL+SLConstants.DEEZER_LOGOUT;
			HttpPost httppost = new HttpPost(url);

			HttpResponse response = null;
			try
			{
				List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(1);
				networkSettingsPairs.add(new BasicNameValuePair("", ""));
				httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs));

				// Execute HTTP Post Request
				SLLog.i("zc", "### Deezer Logout :: " + httppost.getURI().toString());
				// The entity is consumed here because only the status line is read later, and the
				// connection manager shuts down in finally.
				response = httpclient.execute(httppost);
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			}
			catch (ClientProtocolException e)
			{
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			}
			catch (IOException e)
			{
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			}
			catch (Exception e)
			{
				SLLog.d("zc", "Exception:" + e);
				e.printStackTrace();
			}
			finally
			{
				// Each task owns its client, so shutting it down in finally releases the
				// connection whether or not the request succeeded.
				httpclient.getConnectionManager().shutdown();
			}

			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			super.onPostExecute(result);
			// Only HTTP 200 counts as success. A null result from an exception, or any other
			// status, just closes the dialog with no toast.
			if (result != null && result.getStatusLine().getStatusCode() == 200) {
				SLLog.i(TAG, "Logout Success!!!");
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "Deezer Logout Success", Toast.LENGTH_SHORT).show();
				mediaSource.setShow(false);
				mediaSourceRemoved(mediaSource);
			} else {
				dismissProgressDialog();
			}
			
		}
		
	}

	/** spotify remove account**/
	private class LogoutFromSpotifyAccount extends AsyncTask<Void, Void, String> {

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
			HttpClient httpclient = new DefaultHttpClient();
			String url = SLConstants.HTTP + mSmartDevice.getIpAddress()
					+ SLConstants.SET_SPOTIFY_DELETE_URL;
			SLLog.d("hxx", "spotify logout(delete): " + url);
			HttpPost httppost = new HttpPost(url);

			try {
				List<NameValuePair> networkSettingsPairs = new ArrayList<NameValuePair>(1);
				networkSettingsPairs.add(new BasicNameValuePair("DeleteUserSpotify", "1"));
				httppost.setEntity(new UrlEncodedFormEntity(networkSettingsPairs));
				HttpResponse response = httpclient.execute(httppost);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity());
				}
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

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means no usable reply, so the dialog closes without a toast; otherwise
			// parseResult handles the dialog.
			if (result != null) {
				SLLog.i("hxx", "delete!!! " + result);
				SLMusicSourceActivity.this.parseResult(result,mediaSource);
			} else {
				dismissProgressDialog();
			}
		}

	}

	/**
	 * Each of these handlers launches an external app by its package name through
	 * SLCommonUtility.launchApp.
	 */
	private void handleQqMusicClick(){
		SLCommonUtility.launchApp(this, "com.tencent.qqmusic");
	}

	private void handleKugouMusicClick(){
		SLCommonUtility.launchApp(this, "com.kugou.android");
	}

	private void handleWangyiMusicClick(){
		SLCommonUtility.launchApp(this, "com.netease.cloudmusic");
	}

	private void handleXimalayaMusicClick(){
		SLCommonUtility.launchApp(this, "com.ximalaya.ting.android");
	}

	private void handleXiamiMusicClick(){
		SLCommonUtility.launchApp(this, "fm.xiami.main");
	}

	private void handleSpotifyClick(){
		SLCommonUtility.launchApp(this, "com.spotify.music");
	}


	/**
	 * Posted from notifyDataSetChanged to re-read the device's sources and refresh the adapter.
	 * Unlike updateMediaSources, it sends no home screen request when the list is null.
	 */
	private Runnable mGetingMediaSourcesRunnable = new Runnable() {
		@Override
		public void run() {
			ArrayList<SLMediaSource> mediaSources = mSmartDevice.getMediaSources();
			setData(mediaSources);
			mAdapter.notifyDataSetChanged();
		}
	};


	class MusicTargetItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			SLMediaSource mediaSource;
			// The position indexes whichever list the adapter currently holds, so the choice must
			// follow isEdit exactly as editMediaSources set it.
			if(!isEdit)
			{
				mediaSource = mMediaSourcesList.get(position);
			}
			else
			{
				mediaSource = mRemoveableMediaSourcesList.get(position);
			}
			
			if(!isEdit)
			{
				// Ids 4, 1002 and a shown 37 record the pending id, show progress and store the
				// default in the adapter and manager before it is applied on the device. A hidden
				// 37 or 1000 opens the login activity with the device uuid and service id, while a
				// shown 1000 launches the external app instead of becoming the default.
				switch (mediaSource.getId()) {
					case 4:
						mSelectedMediaSourceId = 4;
						showProgressDialog(null);

						mAdapter.setDefaultMediaSource(mediaSource.getId());
						SLDefaultMusicSourceManager.getInstance().setDeviceDefaultMusicSource(mSmartDevice, 4);
						SLDefaultMusicSourceManager.getInstance().initDeviceDefaultMusicSource(mSmartDevice);
						break;

					case 37:
						if(mediaSource.isShow()){
							mSelectedMediaSourceId = 37;
							showProgressDialog(null);

							mAdapter.setDefaultMediaSource(mediaSource.getId());
							SLDefaultMusicSourceManager.getInstance().setDeviceDefaultMusicSource(mSmartDevice, 37);
							SLDefaultMusicSourceManager.getInstance().initDeviceDefaultMusicSource(mSmartDevice);
						}else {
							Intent intent = new Intent(SLMusicSourceActivity.this, SLThirdPartyLoginActivity.class);
							intent.putExtra("device_uuid", mSmartDevice.getUuid());
							intent.putExtra("music_service_id", 37);
							startActivity(intent);
						}
						break;

					case 1002:
						mSelectedMediaSourceId = 1002;
						showProgressDialog(null);

						mAdapter.setDefaultMediaSource(mediaSource.getId());
						SLDefaultMusicSourceManager.getInstance().setDeviceDefaultMusicSource(mSmartDevice, 1002);
						SLDefaultMusicSourceManager.getInstance().initDeviceDefaultMusicSource(mSmartDevice);
						break;

					case 1000:
						if(mediaSource.isShow()) {
							handleSpotifyClick();
						}else {
							Intent intent = new Intent(SLMusicSourceActivity.this, SLThirdPartyLoginActivity.class);
							intent.putExtra("device_uuid", mSmartDevice.getUuid());
							intent.putExtra("music_service_id", 1000);
							startActivity(intent);
						}

						break;
					case 2000:
						handleQqMusicClick();
						break;
					case 2001:
						handleKugouMusicClick();
						break;
					case 2002:
						handleWangyiMusicClick();
						break;
					case 2004:
						handleXiamiMusicClick();
						break;
					case 2003:
						handleXimalayaMusicClick();
						break;

					default:
						break;
				}
			}
			else{
				// In edit mode, a tap on any listed source asks whether to log out of it.
				unRegisterMediaService(mediaSource);
			}
			// Refreshes so a changed default highlight shows at once.
			mAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void notifyDataSetChanged(int updateType) {
		SLLog.d(TAG, "Screen id = " + mSmartDevice.getScreenId());

		if(updateType == 0)
		{
			post(mGetingMediaSourcesRunnable);
		}
		else if(1 == updateType)
		{
			switch (mSelectedMediaSourceId) {
				case 4:
					if("102.1".equals(mSmartDevice.getScreenId())
							&& "Media Server".equals(mSmartDevice.getTitle()))
					{
						mSelectedMediaSourceId = -1;
						dismissProgressDialog();
					}
					break;

				case 1002:
					// For id 1002, the title must contain this phone's uuid or equal the device
					// name; the null check comes first so contains and equals are never called on
					// a null title.
					if("102.2".equals(mSmartDevice.getScreenId())
							&& mSmartDevice.getTitle() != null
							&& (mSmartDevice.getTitle().contains(SLCommonUtility.getDeviceUuid(SLPulseFlexApp.getInstance()))
							|| mSmartDevice.getTitle().equals(mSmartDevice.getName())))
					{
						mSelectedMediaSourceId = -1;
						dismissProgressDialog();
					}
					break;

				case 37:
					if("102.1".equals(mSmartDevice.getScreenId())
							&& "DeezerService".equals(mSmartDevice.getTitle()))
					{
						mSelectedMediaSourceId = -1;
						dismissProgressDialog();
					}

					break;

				default:
					break;
			}
		}
	}

	/**
	 * Sends the same kind of status query as getSpotifyInfo. With a source, the reply updates its
	 * login flag; with null, a progress dialog is shown and is closed on success or failure.
	 */
	private void getDeezerInfo(final SLMediaSource mediaSource)
	{
		if(mediaSource == null) {
			showProgressDialog(null);
		}

		String url = SLConstants.HTTP + mSmartDevice.getIpAddress() + SLConstants.GET_DEEZER_URL;
		SLLog.i("zc", "Deezer GetStatu :: " + url);

		SLRequestHandler.getInstance().sendRequest(Method.GET, url, new SLRequestHandler.RequestCompletedCallback() {

			@Override
			public void onSuccess(String response)
			{
				if(mediaSource == null)
				{
					SLMusicSourceActivity.this.dismissProgressDialog();
					SLMusicSourceActivity.this.parseSuccessResponse(response);
				}
				else {
					SLMusicSourceActivity.this.parseForLoginInfo(response, mediaSource);
				}
			}

			@Override
			public void onFailure(VolleyError error)
			{
				SLLog.e(TAG, "getDeezerInfo onFailure");

				if(mediaSource == null)
				{
					SLMusicSourceActivity.this.dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * A "Message" equal to the app's user_not_loggedin string hides the source, and any other
	 * message leaves the flag as it was. A reply that has only "Login Information" shows the
	 * source.
	 */
	private void parseForLoginInfo(String response, SLMediaSource mediaSource)
	{
		try
		{
			JSONObject obj = new JSONObject(response);

			if(obj.has("Message")){
				String message = obj.getString("Message");
				if(TextUtils.equals(message, getString(R.string.user_not_loggedin))){
					mediaSource.setShow(false);
				}
			}else if(obj.has("Login Information")){
				 mediaSource.setShow(true);
			}

			SLLog.d(TAG, "Deezer is logined = " + mediaSource.isShow());
			mAdapter.notifyDataSetChanged();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached only for a null source. It closes the dialog when the reply has "Message" or is not
	 * valid JSON.
	 */
	private void parseSuccessResponse(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			if(obj.has("Message")){
			  String message = obj.getString("Message");
			  dismissProgressDialog();
			  TextUtils.equals(message, getString(R.string.user_not_loggedin));
			}
		} catch (JSONException e) {
			dismissProgressDialog();
			e.printStackTrace();
		}
	}

	@Override
	public boolean isForegroundUi() {
		return false;
	}

	@Override
	public void setCallbacks(SLMediaController.MediaUiCallbacks callbacks) {
		this.mCallbacks = callbacks;
	}

	@Override
	public void showErrorToast(String deviceId, String errorMSG) {
	}



	@Override
	public void showLoadingProgress(boolean visible) {
		if (visible) {
			showProgressDialog(null);
		}
		else {
			dismissProgressDialog();
		}
	}

	@Override
	public void showErrorDialog(String deviceId, long delayMillis) {
	}

	@Override
	public void dismissErrorDialog(String deviceId) {
	}
	
}
