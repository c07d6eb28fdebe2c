/*
 * Shows the folders and tracks a smart device has browsed, and lets the user open folders or page
 * further through a long track list. View setup looks up the device from the "device_uuid" extra,
 * sets the source label and fills the list through updateAdapter. updateAdapter copies the
 * device's browsed items into mBrowsedList and, on a track page, merges them into mOldBrowsedList
 * so each loaded page is appended. Clicking a folder sends a browse command, and scrolling to the
 * end runs onLoad, which asks the device for the page after the highest item id seen. While
 * resumed the activity is registered with the device, and each change it reports hands control to
 * SLSceneItemFragment.jumpToMediaScreen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.customview.SLAutoListView;
import com.galnetia.pulseflex.intr.IntrDataChangeNotifier;
import com.galnetia.pulseflex.intr.IntrFragmentChangeNotifier;
import com.galnetia.pulseflex.manager.SLDefaultMusicSourceManager;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLBrowsedItem;
import com.galnetia.pulseflex.models.SLCurrentBrowsedItems;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.ui.fragment.SLSceneItemFragment;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;

public class SLMediaListActivity extends SLBaseActivity implements View.OnClickListener, SLAutoListView.OnLoadListener, IntrDataChangeNotifier  {

	public static final String TAG = SLMediaListActivity.class.getSimpleName();
	public static boolean mIsPlayRun = false;
	/**
	 * Static, so it is shared by every instance; launchBrowseScreen resets it to false before
	 * acting, so one set flag triggers one round of selection.
	 */
	private static boolean isLocalMusicStorageClicked = false;
	/**
	 * Rows shown by the adapter; both paths that fill it skip items already present by contains,
	 * which relies on SLBrowsedItem equality.
	 */
	private ArrayList<SLBrowsedItem> mBrowsedList = new ArrayList<SLBrowsedItem>();
	/**
	 * Accumulates track items across loaded pages while the list is a music page; it is cleared
	 * only when a non-music page arrives.
	 */
	private ArrayList<SLBrowsedItem> mOldBrowsedList = new ArrayList<SLBrowsedItem>();
    private SLSmartDevice mSmartDevice;
    private SLCurrentBrowsedItems mCurrentBrowsedItems;
    private TextView mTitleTextView;
    private ImageView mBackButton;
    private ImageView mRightButton;
    private SLMediaListAdapter mAdapter;
	private RelativeLayout mEmptyLayout;
	private Boolean isMusicPage = false;
	private Handler mHandler;
	/**
	 * Highest browsed item id seen so far; it sets the start of the next page request (iMaxID + 1)
	 * and the result size given to the list view.
	 */
	private int iMaxID = 0;
	private int iOldListViewPos = 0;
	private SLAutoListView mMediaMusicListView;
	/**
	 * mIndex and mTop hold the first visible row and its top offset, saved by onLoad before a page
	 * request and reset to 0 when a non-music page is shown.
	 */
	private int mIndex = 0;
	private int mTop = 0;
	private String mSmartDeviceUuid;
	private IntrFragmentChangeNotifier mIntrNotifier;

	@Override
	protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.activity_slmedia_list, null);
		mMediaMusicListView = (SLAutoListView) view.findViewById(R.id.media_list_listview_music);
		TextView musicSourceTV = (TextView) view.findViewById(R.id.music_source);
		mMediaMusicListView.setOnLoadListener(this);
		mEmptyLayout = (RelativeLayout) view.findViewById(R.id.empty_music_layout);
		mSmartDevice =
				SLSmartDeviceController.getInstance().getSmartDevice(
						getIntent().getStringExtra("device_uuid"));
		
		// Without a device nothing below can work, so the activity finishes and returns the bare
		// view before any listener is attached.
		if(null == mSmartDevice){
			SLLog.i(TAG, "mSmartDevice = null");
			finish();
			return view;
		}
		
		int deviceDefaultMusicSource = SLDefaultMusicSourceManager.getInstance().getDeviceDefaultMusicSource(mSmartDevice);
		
		SLLog.w(TAG,"deviceDefaultMusicSource : " + deviceDefaultMusicSource);
		// Only the two source codes tested here change the label; any other value keeps the
		// layout's default text.
		if (deviceDefaultMusicSource == 1002) {
			musicSourceTV.setText(R.string.local_music);
		}else if(deviceDefaultMusicSource == 4){
			musicSourceTV.setText(R.string.network_music);
		}

		mCurrentBrowsedItems = mSmartDevice.getCurrentBrowsedItem();
		mIsPlayRun = false;
		// Fills the list once from what the device has already browsed; later rebuilds come
		// through showProgressDialog(false).
		updateAdapter();


		musicSourceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SLLog.i(TAG, "---intent to MediaSourceActivity---");
				Intent intent = new Intent(SLMediaListActivity.this, MediaSourceActivity.class);
				intent.putExtra("device_uuid", mSmartDevice.getUuid());
				startActivity(intent);
			}
		});


		mMediaMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is shifted by one before indexing mBrowsedList, so row 1 maps to
				// element 0; rows and items with id -1 are ignored.
				if (id != -1) {
					SLBrowsedItem browsedItem = mBrowsedList.get(position - 1);
					SLLog.i(TAG, "browsed item toString : " + browsedItem.toString());
					if (browsedItem.getId() != -1) {
						// Type 3 items, which the adapter grays out, only get a toast; any other
						// item starts a folder browse behind a progress dialog and clears the
						// device's previous browse content.
						if (browsedItem.getType() == 3) {
							Toast.makeText(SLMediaListActivity.this, "mediaNotSupportPrompt", Toast.LENGTH_LONG).show();
						} else {
							SLCommonUtility.showProgressDialog(true, SLMediaListActivity.this, null);
							mSmartDevice.sendFolderBrowseCommand(browsedItem.getId());
							mSmartDevice.clearBrowsedContent();
						}
					}
				}
			}
		});


		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// On a music page, rebuilds mBrowsedList from the accumulated pages, ends the list
				// view's loading state and redraws the rows; updateUI then reacts to the device's
				// busy flag and screen id.
				if (isMusicPage) {
					mBrowsedList.clear();
					for (int i = 0; i < mOldBrowsedList.size(); i++) {
						SLBrowsedItem browsedItem = mOldBrowsedList.get(i);
						if (!mBrowsedList.contains(browsedItem)) {
							mBrowsedList.add(browsedItem);
						}
					}

					mMediaMusicListView.onLoadComplete();
					SLMediaListActivity.this.mAdapter.notifyDataSetChanged();
				}
				updateUI();
				SLLog.i(TAG,"mMediaMusicListView - select = " + mIndex + " ::: " + mTop);
				return false;
			}

		});
		return view;
	}

	@Override
	protected void onInit() {

	}

	@Override
	protected void onLoadData() {

	}

	@Override
	protected void onRefreshView() {

	}

	@Override
	protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState titleBtnClickState) {

	}

	@Override
	protected SLTitleBarConfig getTitleBarConfig() {
		final SLTitleBarConfig config = new SLTitleBarConfig();
		config.setShowLeftBtnInTitleBar(false);
		config.setShowTitleBar(true);
		config.setShowTextInTitleBar(true);
		config.setShowLeftBtnInTitleBar(true);
		config.setTxtOnTitleBar("\u97f3\u4e50");
		config.setLeftBtnInTitleBarBkgResId(R.drawable.back);
		return config;
	}


	@Override
	public void onClick(View v) {

	}


	/**
	 * Called by SLAutoListView when more rows are wanted; it records the scroll position, then
	 * requests the next page.
	 */
	public void onLoad() {
		SLLog.e(TAG, "onLoad()onLoad()onLoad()onLoad()");
		mIndex = mMediaMusicListView.getFirstVisiblePosition();
		View v = mMediaMusicListView.getChildAt(0);
		mTop = (v == null) ? 0 : v.getTop();

			loadData(1);
	}

	/**
	 * The page request runs on a new thread; it starts at the id after the highest one shown, so
	 * with iMaxID 49 it asks from 50.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mSmartDevice.sendTurnPageCommands((iMaxID + 1));
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers for device updates only while in the foreground; onPause removes the same
		// listener, so the two calls stay paired.
		mSmartDevice.addMediaInfoChangeNotifier(SLMediaListActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSmartDevice.removeMediaInfoChangeNotifier(SLMediaListActivity.this);
	}

	/**
	 * Binds SLBrowsedItem rows through a view holder; the list is held by reference, so changes to
	 * mBrowsedList appear after notifyDataSetChanged.
	 */
	public class SLMediaListAdapter extends BaseAdapter {

		private ArrayList<SLBrowsedItem> mListData;
		private int mItemResource;
		private Context mContext;
		private LayoutInflater mItemInflater;

		private class ItemHolder {
			TextView textViewName;
			ImageView icon;
		}

		public SLMediaListAdapter(Context context,
								  ArrayList<SLBrowsedItem> list_data) {
			mListData = list_data;
			mItemResource = R.layout.media_list_item;
			mContext = context;
			mItemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return (mListData == null) ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so the id check in onItemClick only rejects rows that ListView
			// adds outside this adapter, which it reports with id -1.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			View v = convertView;

			// Recycled rows reuse their holder, so text, color and icon visibility are all set on
			// every bind to clear state left from an earlier item.
			if (v == null) {
				v = mItemInflater.inflate(mItemResource, null);
				holder = new ItemHolder();
				holder.textViewName = (TextView) v.findViewById(R.id.media_list_text_view);
				holder.icon = (ImageView) v.findViewById(R.id.icon);
				v.setTag(holder);
			} else {
				holder = (ItemHolder) v.getTag();
			}

			if (mListData == null) return v;

			SLBrowsedItem item = mListData.get(position);
			if (item == null) return v;

			holder.textViewName.setText(item.getName());
			// Type 3 items are grayed to match the click handler's unsupported prompt; only type 4
			// items show the icon.
			if (item.getType() == 3) {
				holder.textViewName.setTextColor(getResources().getColor(R.color.gray_editpwd_hint));
			} else {
				holder.textViewName.setTextColor(Color.BLACK);
			}
			int type = item.getType();
			if (type == 4) {
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				holder.icon.setVisibility(View.INVISIBLE);
			}

			return v;
		}
	}

	public void setFragmentChangeNotifier(IntrFragmentChangeNotifier intrFragmentChangeNotifier) {

	}

	@Override
	public void notifyDataSetChanged(int updateType) {
		// Each device change hands control to the media screen chooser rather than refreshing this
		// list.
		SLLog.i(TAG, "SLMediaListActivity -- > notifyDataSetChanged");
		if (null != mSmartDevice) {
			SLSceneItemFragment.jumpToMediaScreen(this, mSmartDevice);
		} else {
			SLLog.e(TAG, "mSmartDevice = null");
		}

	}

	private void updateUI() {
		String strScreenId = mSmartDevice.getScreenId();
		// When the device is idle and not on screen "100", launchBrowseScreen runs; the busy flag
		// then decides whether the progress dialog stays and whether the list is rebuilt.
		if (mSmartDevice.isBusy() == false && !TextUtils.equals("100", strScreenId)) {
			launchBrowseScreen();
		} else if (mSmartDevice.isBusy() == false && TextUtils.equals("100", strScreenId)) {
		}
		showProgressDialog(mSmartDevice.isBusy());
	}

	private void launchBrowseScreen() {
		if (!mSmartDevice.isBusy() && TextUtils.equals("89", mSmartDevice.getScreenId())) {
			showHomeScreen();
		}
		// Selects every browsed item whose name equals the UPnP server name.
		if (isLocalMusicStorageClicked) {
			isLocalMusicStorageClicked = false;
			for (SLBrowsedItem browseItem : mCurrentBrowsedItems.getBrowsedList()) {
				SLLog.e("browseItem", browseItem.getName());
				if (TextUtils.equals(browseItem.getName(), SLUpnpManager.getInstance().getServerName())) {
					mSmartDevice.sendSelectCommand(browseItem.getId());
				}
			}
		}
	}

	private void showHomeScreen() {
	}

	private void showProgressDialog(final boolean isBusy) {
		SLCommonUtility.showProgressDialog(isBusy, SLMediaListActivity.this, null);
		if (!isBusy) {
			updateAdapter();
		}
	}

	public void updateAdapter() {
		mBrowsedList.clear();
		// Counts type 4 items against all others to decide whether this is a music page; for
		// example 3 of type 4 and 3 others is a tie, which is not a music page.
		int iCount_4 = 0, iCount_8 = 0;
		for(int i = 0; i < mSmartDevice.getBrowsedItemList().size(); i++){
			SLBrowsedItem browsedItem = mSmartDevice.getBrowsedItemList().get(i);
			// iMaxID only grows here, so it keeps the highest id across pages until a non-music
			// page resets it.
			if(mSmartDevice.getBrowsedItemList().get(i).getId() > iMaxID){
				iMaxID = mSmartDevice.getBrowsedItemList().get(i).getId();
			}
			if(!mBrowsedList.contains(browsedItem)){
				mBrowsedList.add(browsedItem);
				if (browsedItem.getType() == 4) {
					iCount_4++;
				} else {
					iCount_8++;
				}
			}
		}
		SLLog.i(TAG,"-mBrowsedList size = " + mBrowsedList.size());
		if (iCount_4 > iCount_8) {
			isMusicPage = true;
		} else {
			isMusicPage = false;
		}

		if (!mBrowsedList.isEmpty()) {
			if (isMusicPage) {
				SLLog.i(TAG, "Music Page Show !!!");
				for(int i = 0; i < mSmartDevice.getBrowsedItemList().size(); i++){
					SLBrowsedItem browsedItem = mSmartDevice.getBrowsedItemList().get(i);
					if(!mOldBrowsedList.contains(browsedItem)){
						mOldBrowsedList.add(browsedItem);
					}
				}
				// Size of the fresh page before merging; the rebuild that follows puts earlier
				// pages first and new items after them.
				iOldListViewPos = mBrowsedList.size();
				mBrowsedList.clear();
				for (int i = 0; i < mOldBrowsedList.size(); i++) {
					SLBrowsedItem browsedItem = mOldBrowsedList.get(i);
					if (!mBrowsedList.contains(browsedItem)) {
						mBrowsedList.add(browsedItem);
					}
				}

				// The result size is the highest id modulo 50 plus one; for example iMaxID 73
				// gives 24, and 49 gives 50.
				int iRetCount = iMaxID % 50 + 1;
				mMediaMusicListView.setResultSize(iRetCount);
				SLLog.i(TAG,"@@@@ updateAdapter ----- updateAdapter() size = " + mBrowsedList.size() + " ; set ResultSize() = " + iRetCount + "; Max media ID = " + iMaxID);
				mAdapter = new SLMediaListAdapter(SLMediaListActivity.this, mBrowsedList);
				mMediaMusicListView.setAdapter(mAdapter);
				mMediaMusicListView.setVisibility(View.VISIBLE);
				mMediaMusicListView.setFooterVisible(View.VISIBLE);
				mMediaMusicListView.setIsHaveRefresh(false);
				mEmptyLayout.setVisibility(View.GONE);
			} else {
				// A folder page ends paging, so the accumulated tracks, the scroll position and
				// the max id are reset and the footer is hidden.
				mOldBrowsedList.clear();
				mTop = 0;
				mIndex = 0;
				iMaxID = 0;

				SLLog.i(TAG,"MediaList Fragment is Not Music List Page!!!");
				mAdapter = new SLMediaListAdapter(SLMediaListActivity.this, mBrowsedList);
				mMediaMusicListView.setAdapter(mAdapter);
				mEmptyLayout.setVisibility(View.GONE);
				mMediaMusicListView.setVisibility(View.VISIBLE);
				mMediaMusicListView.setFooterVisible(View.GONE);
				mMediaMusicListView.setIsHaveRefresh(false);
			}

		} else {
			mMediaMusicListView.setVisibility(View.GONE);
			// The empty layout stays hidden while a progress dialog is up, so it does not flash
			// during a pending browse.
			if(!SLCommonUtility.isProgressDialogShowing()){
				mEmptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
