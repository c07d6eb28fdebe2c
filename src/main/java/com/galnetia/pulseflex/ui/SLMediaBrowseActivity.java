/*
 * An activity that lists UPnP media browse results for one smart device. It sends taps to
 * SLMediaController as browse or play commands and gets list updates back through the
 * MediaBrowseUi methods. onInit resolves the device from the "device_uuid" extra.
 * onCreateSubActivityView builds the list and attaches to the controller. The first onResume asks
 * for the top-level browse, and onLoadBrowseList filters the reply and refills the list that the
 * adapter shares. mCallbacks is assigned only in setCallbacks, and onResume uses it without a null
 * check, so callbacks must be set before the first resume. Errors are shown only while the
 * activity is in the foreground, and onDestroy detaches from the controller.
 */
package com.galnetia.pulseflex.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.microchip.ja.android.platinum.SLUpnp;
import com.microchip.ja.android.platinum.lib.media.SLDmsBrowsedItem;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.customview.SLAutoListView;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.ui.activity.MediaSourceActivity;
import com.galnetia.pulseflex.ui.activity.SLBaseActivity;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLMediaBrowseActivity extends SLBaseActivity implements
		SLMediaController.MediaBrowseUi, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * TAG is also the key passed to attachUi and detachUi, so attaching and detaching use the same
	 * name.
	 */
	private static final String TAG = SLMediaBrowseActivity.class
			.getSimpleName();
	/**
	 * Set in onCreateSubActivityView and cleared in onDestroy, so getInstance returns null before
	 * the view exists and after destruction.
	 */
	private static SLMediaBrowseActivity INSTANCE;

	/**
	 * The adapter holds this same list object, so onLoadBrowseList refills it in place rather than
	 * replacing it.
	 */
	private ArrayList<SLDmsBrowsedItem> mBrowsedListData = new ArrayList<SLDmsBrowsedItem>();
	private MediaBrowseAdapter mBrowseAdapter;
	private SLAutoListView mBrowseListView;
	private TextView mTvChangeMusicSource;
	private SLSmartDevice mSmartDevice;
	private SLMediaController.MediaUiCallbacks mCallbacks;
	/**
	 * True between onResume and onPause; the error dialog and error toast are only posted while it
	 * is true.
	 */
	private boolean isForegroundUi;
	private SLMediaController mMediaController;

	public static SLMediaBrowseActivity getInstance() {
		return INSTANCE;
	}

	@Override
	protected void onInit() {
		// The same extra key is forwarded to MediaSourceActivity in onClick.
		String device_uuid = getIntent().getStringExtra("device_uuid");
		mSmartDevice = getSmartDeviceOfUuid(device_uuid);
		// 如果智能设备为NULL，则结束此窗口，不允许继续传入为NULL
		if (mSmartDevice == null) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Discovery is started on every resume, not only the first one.
		SLUpnp.Discover();
		isForegroundUi = true;
		// 首次进入媒体管理器，进行一次搜索操作
		if (isFirstBrowse) {
			isFirstBrowse = false;
			mCallbacks.sendBrowseCommand(mSmartDevice, null);
		}
	}

	@Override
	protected void onPause() {
		isForegroundUi = false;
		super.onPause();
	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v,
			SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {
		// 智能设备为NULL，则结束此窗口，不允许继续传入为NULL
		if (mSmartDevice == null) {
			finish();
			return;
		}
		// The left button does not finish the activity; it only sends a back command. Closing
		// happens through the right button, a null device, or onActivityfinish.
		if (titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
			//左上角按钮，表示返回
			if (mCallbacks != null)
				mCallbacks.sendBackCommand(mSmartDevice);
		} else if (titleBtnClickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_BTN_CLICKED) {
			//右上角叉，表示结束窗口
			finish();
		}
	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		SLTitleBarConfig titleBarConfig = new SLTitleBarConfig();
		titleBarConfig.setShowTitleBar(true);
		titleBarConfig.setTxtOnTitleBar(getResources().getString(
				R.string.music));
		titleBarConfig.setShowLeftBtnInTitleBar(true);
		titleBarConfig.setShowRightBtnInTitleBar(true);
		titleBarConfig.setShowTextInTitleBar(true);
		titleBarConfig.setRightBtnInTitleBarBkgResId(R.drawable.close);
		titleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		return titleBarConfig;
	}

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View rootView = View
				.inflate(this, R.layout.activity_media_browse, null);
		// INSTANCE is published while the view is built, before the controller is attached.
		INSTANCE = this;
		mTvChangeMusicSource = (TextView) rootView
				.findViewById(R.id.change_music_source_music_list);
		mBrowseListView = (SLAutoListView) rootView
				.findViewById(R.id.media_list_listview_music);
		// Pull-to-refresh is off, but onItemClick still subtracts one header row from the
		// position.
		mBrowseListView.setIsHaveRefresh(false);
		mBrowseAdapter = new MediaBrowseAdapter(this, mBrowsedListData);
		mBrowseListView.setAdapter(mBrowseAdapter);

		mTvChangeMusicSource.setOnClickListener(this);
		mBrowseListView.setOnItemClickListener(this);

		mMediaController = SLMediaController.getInstance();
		// If attachUi throws, the failure is only logged and the view is still returned, so the
		// device below is registered either way.
		try {
			//绑定界面与回调事件
			mMediaController.attachUi(TAG, this);
		} catch (Exception e) {
			SLLog.e(TAG, e.toString());
			e.printStackTrace();
		}
		// The device is cleared back to null in onDestroy.
		mMediaController.setCurrentBrowseSmartDevice(mSmartDevice);

		return rootView;
	}

	/**
	 * UI实现的辅助变量
	 */
	private boolean isFirstBrowse = true;
	AlertDialog mErrorAlertDialog = null;

	/**
	 * UI实现的辅助函数：按UUID查找智能设备，找不到时再从所有主设备中查找
	 */
	private SLSmartDevice getSmartDeviceOfUuid(String uuid) {
		// A null or empty uuid yields null, which makes onInit finish the activity.
		if (TextUtils.isEmpty(uuid)) {
			return null;
		}
		// The lookup goes to SLSmartDeviceController first. If that finds nothing, the master
		// devices from SLZoneController are scanned with a case-insensitive uuid match. The first
		// match wins, null devices and blank uuids are skipped, and null is returned if nothing
		// matches.
		SLSmartDevice smartDevice = SLSmartDeviceController.getInstance()
				.getSmartDevice(uuid);
		if (smartDevice == null) {
			List<SLSmartDevice> smartDevices = SLZoneController.getInstance()
					.getAllMasterSmartDevices();
			for (SLSmartDevice device : smartDevices) {
				if (device != null && !TextUtils.isEmpty(device.getUuid())) {
					if (device.getUuid().equalsIgnoreCase(uuid)) {
						return device;
					}
				}
			}
		}
		return smartDevice;
	}

	/************************************************************************************************
	 * common interfaces
	 ***********************************************************************************************/
	@Override
	public void setCallbacks(SLMediaController.MediaUiCallbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	public void showLoadingProgress(boolean isLoading) {
		//显示进度
		if (isLoading) {
			// The progress dialog is shown with a null argument.
			showProgressDialog(null);
		} else {
			dismissProgressDialog();
		}

	}

	/**
	 * 当播放列表刷新的时候，更新UI
	 */
	@Override
	public void onLoadBrowseList(ArrayList<SLDmsBrowsedItem> browsedListData) {
		SLLog.d(TAG, "in onLoadBrowse().");
		// A null list is ignored, so the previous entries stay on screen.
		if (browsedListData != null) {
			//确定是否有歌曲，如果有歌曲的话，把不属于根目录的目录项过滤掉
			List<SLDmsBrowsedItem> templist = new ArrayList<SLDmsBrowsedItem>();
			boolean containsFileItem = false;
			// containsFileItem becomes true if any non-null item has a type other than 8 or 9; an
			// empty list leaves it false. Example: types [9, 8, 4] gives true, while [9, 8] gives
			// false.
			if (!browsedListData.isEmpty()) {
				for (SLDmsBrowsedItem item : browsedListData) {
					if (item != null && item.getType() != 9
							&& item.getType() != 8) {
						containsFileItem = true;
						break;
					}
				}
			}
			// In that case, type 8 items with a non-empty name that is not in
			// SLUpnp.getRootChildren() are collected for removal. If the root children are null,
			// nothing is collected. Example: with root children {"Music"}, type 8 items "Music"
			// and "Album" keep "Music" and drop "Album".
			if (containsFileItem) {
				for (SLDmsBrowsedItem item : browsedListData) {
					if (item != null) {
						if (item.getType() == 8) {
							if (!TextUtils.isEmpty(item.getName())) {
								if (SLUpnp.getRootChildren() != null) {
									if (!SLUpnp.getRootChildren().contains(
											item.getName())) {
										templist.add(item);
									}
								}
							}
						}
					}
				}
				//设置分割线
				mBrowseListView.setDivider(new ColorDrawable(UIUtils
						.getColor(R.color.divide_color)));
				// The first branch uses a one-pixel colored divider; the other branch uses the
				// divide_line drawable.
				mBrowseListView.setDividerHeight(1);
				// The title switches to the tracks text when tracks are present; the branch below
				// restores the music title.
				refreshTitle(getString(R.string.text_tracks));
			} else {
				mBrowseListView.setDivider(UIUtils
						.getDrawable(R.drawable.divide_line));
				mBrowseListView.setDividerHeight(1);
				refreshTitle(getString(R.string.music));
			}
			//重新设置数据，并且更新到列表
			mBrowsedListData.clear();
			//移除其中被过滤的目录项
			browsedListData.removeAll(templist);
			// removeAll also removes the items from the caller's list and matches them by equals;
			// what is left is copied into the shared list.
			mBrowsedListData.addAll(browsedListData);
			mBrowseAdapter.notifyDataSetChanged();
		}

	}

	/************************************************************************************************
	 * android
	 * interfaces(OnClickListener/OnItemClickListener/OnBackPressedListener)
	 ***********************************************************************************************/

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_music_source_music_list:
			//切换到其他的音源
			Intent mIntent = new Intent(SLMediaBrowseActivity.this,
					MediaSourceActivity.class);
			// Reads mSmartDevice without a null check and passes its uuid under the same
			// "device_uuid" key.
			mIntent.putExtra("device_uuid", mSmartDevice.getUuid());
			startActivity(mIntent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 播放列表点击
		SLDmsBrowsedItem browseItem = mBrowseAdapter
				.getItem(position - 1/* 减去头部 */);
		// The position counts one header row, so tapping position 3 reads adapter item 2. Types 9
		// and 8 both browse into the item, type 4 plays it, and any other type does nothing.
		if (browseItem.getType() == 9) {
			//浏览该目录
			mCallbacks.sendBrowseCommand(mSmartDevice, browseItem);
		} else if (browseItem.getType() == 8) {
			//浏览该目录
			mCallbacks.sendBrowseCommand(mSmartDevice, browseItem);
		} else if (browseItem.getType() == 4) {
			//点击了具体的一首歌曲
			mCallbacks.sendPlayCommand(mSmartDevice, browseItem);
		}

	}

	@Override
	public void onBackPressed() {
		// When a device exists but mCallbacks is null, the back press does nothing at all.
		if (mSmartDevice == null) {
			finish();
		} else {
			if (mCallbacks != null)
				mCallbacks.sendBackCommand(mSmartDevice);
		}
	}

	/************************************************************************************************
	 * some
	 * function(click/back/attachUi/detachUi/isForgroundUi/showDialog/..)
	 ***********************************************************************************************/

	@Override
	public void onActivityfinish() {
		// Part of MediaBrowseUi, so the activity can be closed from the controller side.
		finish();
	}

	@Override
	protected void onDestroy() {
		// The device is cleared and the UI detached before INSTANCE is reset and super.onDestroy
		// runs; a detach failure is only logged.
		mMediaController.setCurrentBrowseSmartDevice(null);
		try {
			mMediaController.detachUi(TAG);
		} catch (Exception e) {
			SLLog.e(TAG, e.toString());
		}
		INSTANCE = null;
		super.onDestroy();
	}

	@Override
	public boolean isForegroundUi() {
		return isForegroundUi;
	}

	@Override
	public void showErrorDialog(String deviceId, long delayMillis) {
		// deviceId is not used. The dialog is posted after delayMillis only if the activity is in
		// the foreground when this is called.
		if (isForegroundUi) {
			UIUtils.runInMainThread(ErrorRunnable, delayMillis);
		}

	}

	@Override
	public void showErrorToast(String deviceId, String errorMSG) {
		// deviceId is not used. Each call posts a new runnable, so a queued toast cannot be
		// cancelled the way the error dialog can.
		if (isForegroundUi) {
			UIUtils.runInMainThread(new ErrorToastRunnable()
					.setErrorMessage(errorMSG));
		}
	}

	private class ErrorToastRunnable implements Runnable {
		private String errorMsg;

		/**
		 * Returns this so the message can be set inline inside the runInMainThread call.
		 */
		public ErrorToastRunnable setErrorMessage(String errorMsg) {
			this.errorMsg = errorMsg;
			return this;
		}

		@Override
		public void run() {
			showToastSafe(errorMsg, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * A single field instance, so dismissErrorDialog can cancel a pending post with
	 * removeCallbacks on this same object.
	 */
	private Runnable ErrorRunnable = new Runnable() {
		@Override
		public void run() {
			// The dialog is built once and then reused; it is shown again only when not already
			// showing, so repeated errors never stack dialogs.
			if (mErrorAlertDialog == null) {
				mErrorAlertDialog = new AlertDialog.Builder(
						SLMediaBrowseActivity.this)
						.setPositiveButton(
								R.string.dialog_error_occurred_button,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								})
						.setMessage(R.string.dialog_error_occurred_message)
						.setTitle(R.string.dialog_error_occurred_title)
						.create();
				mErrorAlertDialog
						.setOnShowListener(new DialogInterface.OnShowListener() {
							@Override
							public void onShow(DialogInterface dialog) {
							}
						});
				mErrorAlertDialog.show();
			} else if (!mErrorAlertDialog.isShowing()) {
				mErrorAlertDialog.show();
			}
		}
	};

	@Override
	public void dismissErrorDialog(String deviceId) {
		// Only cancels a post that has not run yet; a dialog already on screen stays until its
		// button is pressed.
		UIUtils.removeCallbacks(ErrorRunnable);
	}

	/************************************************************************************************
	 * View of music list
	 * -----------------------------------------------------------
	 */
	public class MediaBrowseAdapter extends BaseAdapter {
		/** list data */
		private ArrayList<SLDmsBrowsedItem> mListData;
		/** item resource */
		private int mItemResource;
		/** layout */
		private LayoutInflater mItemInflater;

		public MediaBrowseAdapter(Context context,
				ArrayList<SLDmsBrowsedItem> list_data) {
			// Stores the caller's list reference, not a copy, so changes to mBrowsedListData
			// appear after notifyDataSetChanged.
			mListData = list_data;
			mItemResource = R.layout.media_list_item;
			mItemInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			// A null list counts as empty.
			if (mListData == null) {
				return 0;
			} else {
				return mListData.size();
			}
		}

		public SLDmsBrowsedItem getItem(int position) {
			// Indexes directly, so an out-of-range position throws IndexOutOfBoundsException.
			return mListData.get(position);
		}

		public long getItemId(int position) {
			// The row id is just the position, so ids change when the list is refilled.
			return position;
		}

		@SuppressWarnings("unused")
		private class ItemHolder {
			/** text */
			TextView textViewName;
			/** icon */
			ImageView icon;
		}

		@Override
		public int getItemViewType(int position) {
			SLDmsBrowsedItem item = mListData.get(position);
			// Types 8 and 9 map to view type 1 and use the item_music_dir layout; everything else
			// is view type 0.
			if (item.getType() == 8 || item.getType() == 9) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of values getItemViewType returns, so the ListView only
			// recycles a row into the same type and the holder cast in getView holds.
			return 2;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			int type = getItemViewType(position);
			// changeFonts runs only when a row is inflated; recycled rows keep the fonts they
			// already have.
			if (convertView == null) {
				if (type == 1) {
					convertView = mItemInflater.inflate(
							R.layout.item_music_dir, null);
					holder = new ItemHolder();
					holder.textViewName = (TextView) convertView
							.findViewById(R.id.music_dir_tv);
					if (convertView instanceof ViewGroup) {
						SLFontManager.changeFonts((ViewGroup) convertView);
					}
					convertView.setTag(holder);
				} else {
					convertView = mItemInflater.inflate(mItemResource, null);
					holder = new ItemHolder();
					holder.textViewName = (TextView) convertView
							.findViewById(R.id.media_list_text_view);
					// icon is looked up only for view type 0 and is never set when binding.
					holder.icon = (ImageView) convertView.findViewById(R.id.icon);
					if (convertView instanceof ViewGroup) {
						SLFontManager.changeFonts((ViewGroup) convertView);
					}
					convertView.setTag(holder);
				}
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			if (mListData != null) {
				SLDmsBrowsedItem item = mListData.get(position);
				// A null item leaves a recycled row with its old text. Otherwise the text color is
				// set on every bind, gray for type 3 and black for the rest, so a reused row never
				// keeps the previous color.
				if (item != null) {
					holder.textViewName.setText(item.getName());
					if (item.getType() == 3) {
						holder.textViewName
								.setTextColor(UIUtils.getColor(R.color.gray_editpwd_hint));
					} else {
						holder.textViewName.setTextColor(Color.BLACK);
					}
				}
			}
			return convertView;
		}
	}
}
