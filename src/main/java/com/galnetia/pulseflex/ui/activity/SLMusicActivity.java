/*
 * Lists the music folders of a smart device and lets the user open one, keeping in step with
 * device updates. The device comes from the "device_uuid" extra, looked up first among smart
 * devices and then among zone master devices. The "open_type" extra picks how it starts: a direct
 * open shows a progress dialog and sets up the device's default source, and other opens fill the
 * list in onResume. mMediaInfoUpdateRunnable fills the list from the device's browsed items
 * without this phone's local entry. A device update either refreshes the list while the device
 * stays on this screen, or passes control to SLSceneItemFragment.jumpToMediaScreen and closes.
 */
package com.galnetia.pulseflex.ui.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.adapter.MusicDirAdapter;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.intr.IntrDataChangeNotifier;
import com.galnetia.pulseflex.manager.SLDefaultMusicSourceManager;
import com.galnetia.pulseflex.models.SLBrowsedItem;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.ui.fragment.SLSceneItemFragment;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SLMusicActivity extends SLBaseActivity implements IntrDataChangeNotifier,AdapterView.OnItemClickListener {
	/**
	 * 直接打开Activity
	 */
	public static final int OPEN_TYPE_DIRECT = 1;
	/**
	 * 直接加载数据
	 */
	public static final int OPEN_TYPE_DATA = 2;
	/**
	 * 有问题的打开方式，这种方式不应该出现
	 */
	public static final int OPEN_TYPE_INVALID = -1;
	/**
	 * 打开方式，上述三类
	 */
	public static final String KEY_OPEN_TYPE = "open_type";

	private static final String TAG = SLMusicActivity.class.getSimpleName();

	private TextView mTvMediaSource;
	private ListView dirListView;
	private MusicDirAdapter adapter;
	private SLSmartDevice mSmartDevice;
	private ArrayList<SLBrowsedItem> mBrowsedList = new ArrayList<SLBrowsedItem>();
	/**
	 * One of the OPEN_TYPE values from the intent; a direct open becomes OPEN_TYPE_INVALID once
	 * the first matching update arrives, which lets later updates leave this screen.
	 */
	private int mOpenType;

	@Override
	protected void onResume() {
		super.onResume();

		// Unless opened directly, show the device's current browsed items right away.
		if (OPEN_TYPE_DIRECT != mOpenType) {
			post(mMediaInfoUpdateRunnable);
		}

		if (null != mSmartDevice) {
			mSmartDevice.addMediaInfoChangeNotifier(this);
		}
	}

	/**
	 * Replaces mBrowsedList with the device's current list, removes the local entry and gives the
	 * result to the adapter, so clicks and rows index the same list.
	 */
	private Runnable mMediaInfoUpdateRunnable = new Runnable() {

		@Override
		public void run() {
			mBrowsedList = mSmartDevice.getBrowsedItemList();
			filterLocalMusic();
			adapter.setBrowseList(mBrowsedList);
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * Titles containing this phone's uuid or equal to the device name mean local music, two fixed
	 * titles map to the network and Deezer labels, any other title is shown as it is, and a null
	 * title clears the label.
	 */
	private void updateMediaSourceInfo() {
		String screenTitle = mSmartDevice.getTitle();
		SLLog.w(TAG, "Current title = " + screenTitle);

			if (screenTitle != null) {
				if (screenTitle.contains(SLCommonUtility.getDeviceUuid(SLPulseFlexApp.getInstance()))
						|| screenTitle.equals(mSmartDevice.getName())) {
					mTvMediaSource.setText(R.string.local_music);
				} else if (screenTitle.equals("Media Server")) {
					mTvMediaSource.setText(R.string.network_music);
				} else if (screenTitle.equals("DeezerService")) {
					mTvMediaSource.setText(R.string.deezer_music);
				} else {
					mTvMediaSource.setText(mSmartDevice.getTitle());
				}
			} else {
				SLLog.w("zxx", "screenTitle = null " + screenTitle);
				mTvMediaSource.setText("");
			}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != mSmartDevice) {
			mSmartDevice.removeMediaInfoChangeNotifier(this);
		}
	}


	/**
	 * Falls back to a case-insensitive uuid match among zone master devices when the device
	 * controller has no entry; returns null if neither has it.
	 */
	private SLSmartDevice getSmartDeviceOfUuid(String deviceUuid) {
		SLSmartDevice device = SLSmartDeviceController.getInstance().getSmartDevice(deviceUuid);
		if (null == device) {
			List<SLSmartDevice> masterDeviceList = SLZoneController.getInstance().getAllMasterSmartDevices();
			Iterator<SLSmartDevice> iterator = masterDeviceList.iterator();
			while (iterator.hasNext()) {
				SLSmartDevice masterDevice = iterator.next();
				if (deviceUuid.equalsIgnoreCase(masterDevice.getUuid())) {
					device = masterDevice;
					break;
				}
			}
		}
		return device;
	}

	@Override
	protected void onInit() {
		String uuid = getIntent().getStringExtra("device_uuid");
		// A missing extra gives OPEN_TYPE_INVALID, which onResume and notifyDataSetChanged treat
		// the same as a data open.
		mOpenType = getIntent().getIntExtra(KEY_OPEN_TYPE, OPEN_TYPE_INVALID);
		mSmartDevice = getSmartDeviceOfUuid(uuid);
		if (null == mSmartDevice) {
			finish();
		} else {
			SLLog.d(TAG, "Open type = " + mOpenType);
			if (OPEN_TYPE_DIRECT == mOpenType) {
				showProgressDialog(null);
				SLDefaultMusicSourceManager.getInstance().initDeviceDefaultMusicSource(mSmartDevice);
			}
		}
	}

	@Override
	protected void onLoadData() {
	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {
		// Both the back and the close buttons just finish.
		if (titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED || titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_BTN_CLICKED) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		final SLTitleBarConfig config = new SLTitleBarConfig();
		config.setShowTitleBar(true);
		config.setTxtOnTitleBar(getResources().getString(R.string.music));
		config.setShowLeftBtnInTitleBar(true);
		config.setShowRightBtnInTitleBar(true);
		config.setShowTextInTitleBar(true);

		config.setRightBtnInTitleBarBkgResId(R.drawable.close);
		config.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		return config;
	}

	private void filterLocalMusic() {
		if(null != mBrowsedList) {
			for (SLBrowsedItem item : mBrowsedList) {
				// Drops the first entry that stands for this phone's own local music.
				if(item.getName().contains(SLCommonUtility.getDeviceUuid
						(SLPulseFlexApp.getInstance())) || item.getName()
						.equals(getResources().getString(R.string.local_music_storage))) {
					mBrowsedList.remove(item);
					// Stops after the first removal, since removing from an ArrayList inside a
					// for-each loop would make the next step throw
					// ConcurrentModificationException.
					break;
				}
			}
		}
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		SLLog.i(TAG, TAG + " is started.");
		View view = layoutInflater.inflate(R.layout.activity_music, null);
		dirListView=(ListView) view.findViewById(R.id.dir_list);
		dirListView.setOnItemClickListener(this);
		mTvMediaSource = (TextView) view.findViewById(R.id.change_music_source_music);
		mTvMediaSource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SLMusicActivity.this, MediaSourceActivity.class);
				intent.putExtra("device_uuid", mSmartDevice.getUuid());
				startActivity(intent);
			}
		});
		adapter = new MusicDirAdapter(this);
		adapter.setBrowseList(mBrowsedList);
		dirListView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Type 4 items get a browse command followed at once by a back command.
		SLBrowsedItem browsedItem = mBrowsedList.get(position);
		int browsedId = browsedItem.getId();
		SLLog.i(TAG, "Click item name :" + browsedItem.getName() + ", id = " + browsedId + ", type = " + browsedItem.getType());
		showProgressDialog(null);
		mSmartDevice.sendFolderBrowseCommand(browsedId);
		if (4 == browsedItem.getType()){
			mSmartDevice.sendBackCommand();
		}
	}

	private boolean isThisScreen() {
		String currentSreen = mSmartDevice.getScreenId();
		// && binds tighter than ||, so this is true on screen "102.1" whatever the title, or on
		// "102.2" when the title contains this phone's uuid or equals the device name.
		return "102.1".equals(currentSreen)
				|| "102.1".equals(currentSreen)
				|| "102.2".equals
				(currentSreen)
				&& (null != mSmartDevice.getTitle() &&
				(mSmartDevice.getTitle().contains(SLCommonUtility
						.getDeviceUuid(SLPulseFlexApp.getInstance())) ||
						mSmartDevice.getTitle().equals(mSmartDevice.getName())));
	}

	@Override
	public void notifyDataSetChanged(int updateType) {
		if (isThisScreen()) {
			// Only update type 1 refreshes the list; other types on this screen are ignored.
			if (1 == updateType) {
				SLLog.i(TAG, "--- current screen is this screen ---");
				dismissProgressDialog();
				if (OPEN_TYPE_DIRECT == mOpenType) {
					mOpenType = OPEN_TYPE_INVALID;
				}
				if (adapter != null) {
					post(mMediaInfoUpdateRunnable);
				}
			}
		} else if (!mSmartDevice.isPlayingScreen() && OPEN_TYPE_DIRECT != mOpenType) {
			String screenId = mSmartDevice.getScreenId();
			SLLog.i(TAG, "--- current screen is not this screen --- screen id = " + screenId);
			dismissProgressDialog();
			SLSceneItemFragment.jumpToMediaScreen(this, mSmartDevice);
			finish();
		}
	}
}
