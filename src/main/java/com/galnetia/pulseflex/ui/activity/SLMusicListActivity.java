/*
 * Browses the media list of one smart device and lets the user page through it, open folders and
 * pick tracks. onInit resolves the device from the "device_uuid" extra. onResume registers this
 * activity for the device's change notices and onPause removes it. Each notice arrives in
 * notifyDataSetChanged, which refreshes the list through mHandler while the device still shows a
 * list screen, or reacts when the device moves to a play screen or elsewhere. updateAdapter
 * rebuilds the shown list from the device's items and chooses between a paged music view, which
 * keeps adding pages into mOldBrowsedList, and a plain folder view. Back and item clicks only send
 * commands; leaving the page waits for the device to report a new screen.
 */
package com.galnetia.pulseflex.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.constants.MediaConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.customview.SLAutoListView;
import com.galnetia.pulseflex.intr.IntrDataChangeNotifier;
import com.galnetia.pulseflex.intr.IntrFragmentChangeNotifier;
import com.galnetia.pulseflex.manager.SLFontManager;
import com.galnetia.pulseflex.models.SLBrowsedItem;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.ui.fragment.SLSceneItemFragment;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;

import java.util.ArrayList;
import java.util.List;

public class SLMusicListActivity extends SLBaseActivity implements IntrDataChangeNotifier,SLAutoListView.OnLoadListener {

    public static final String TAG = SLMusicListActivity.class.getSimpleName();
    
    private TextView mTvMusicSource;
    
    private SLAutoListView mMediaMusicListView;
    private SLMediaListAdapter mAdapter;
    
    private RelativeLayout mEmptyLayout;
    /**
     * The adapter holds this same list instance, so refilling it and calling notifyDataSetChanged
     * updates the rows without building a new adapter.
     */
    private ArrayList<SLBrowsedItem> mBrowsedList = new ArrayList<SLBrowsedItem>();
    /**
     * Collects every distinct item seen across pages while the music view is active, so pages
     * loaded by onLoad add to earlier ones. It is emptied when a non-music list is shown.
     */
    private ArrayList<SLBrowsedItem> mOldBrowsedList = new ArrayList<SLBrowsedItem>();
    private SLSmartDevice mSmartDevice;
    private boolean isMusicPage = false;
    private IntrFragmentChangeNotifier mIntrNotifier;

    /**
     * Set when a type 4 item is clicked and cleared when a list update with code 1 arrives. While
     * it is set, further item clicks are refused, and a switch to the play screen triggers a back
     * command.
     */
    private boolean mIsPlayableItemClicked = false;
    
    public static boolean mIsPlayRun = false;
    // 是否请求返回媒体列表
    private boolean mIsBackFromPlayToMediaListRequested = false;

    @Override
    public void notifyDataSetChanged(int listItemsRecieved) {
        SLLog.d(TAG, "SLMusicListActivity.notifyDataSetChanged() screen id = " + mSmartDevice.getScreenId() + ", title = "
                + mSmartDevice.getTitle());
        if (isThisScreen()) {
            if (1 == listItemsRecieved) {
                mIsPlayableItemClicked = false;
                dismissProgressDialog();
                SLLog.e(TAG, "There has new media item, update ui.");
                // Sending through mHandler moves the rebuild onto the thread that created the
                // handler in onCreateSubActivityView, whatever thread delivered this notice.
                mHandler.sendEmptyMessage(0);
            } else if (5 == listItemsRecieved) {
                dismissProgressDialog();
                mHandler.sendEmptyMessage(0);
            }
        } else {
            if (mSmartDevice.isPlayingScreen()) {
                if (mIsPlayableItemClicked) {
                    if (!mIsBackFromPlayToMediaListRequested) {
                        mSmartDevice.sendBackCommand();
                        mIsBackFromPlayToMediaListRequested = true;
                    }
                }
            } else {

                dismissProgressDialog();
                SLSceneItemFragment.jumpToMediaScreen(SLMusicListActivity.this, mSmartDevice);
                SLMusicListActivity.this.finish();
            }

        }
    }

    /**
     * 更新Adapter
     */
    public void updateAdapter() {
            // Items of type 3 or 4 count as music and all others as other. The page is a music
            // page only when music strictly outnumbers other; for example, 3 music and 3 other
            // gives a folder page. Items already in the list, by equals, are skipped and not
            // counted.
            if (null != mSmartDevice) {
                mBrowsedList.clear();
                int mMusicNum = 0;
                int mOtherNum = 0;
                for (int i = 0; i < mSmartDevice.getBrowsedItemList().size(); i++) {
                    SLBrowsedItem mItem = mSmartDevice.getBrowsedItemList().get(i);
                    if (!mBrowsedList.contains(mItem)) {
                        mBrowsedList.add(mItem);
                        if (mItem.getType() != 4 &&
                                mItem.getType() != 3) {
                            mOtherNum += 1;
                        } else {
                            mMusicNum += 1;
                        }
                    }
                }
                SLLog.i("zc", "-mBrowsedList size = "+mBrowsedList.size());
                if (mMusicNum > mOtherNum) {
                    isMusicPage = true;
                } else {
                    isMusicPage = false;
                }

                if (!mBrowsedList.isEmpty()) {
                    if (isMusicPage) {
                        SLLog.i("zc", "Music Page Show !!!");
                        // In music mode, new device items are appended to mOldBrowsedList after
                        // the earlier pages. mBrowsedList is then refilled from it, so the visible
                        // list grows page by page instead of showing only the latest page.
                        for (int i = 0; i < mSmartDevice.getBrowsedItemList().size(); i++) {
                            SLBrowsedItem mItem = mSmartDevice.getBrowsedItemList().get(i);
                            if (!mOldBrowsedList.contains(mItem)) {
                                mOldBrowsedList.add(mItem);
                            }
                        }
                        mBrowsedList.clear();
                        for (int i = 0; i < mOldBrowsedList.size(); i++) {
                            SLBrowsedItem mItem = mOldBrowsedList.get(i);
                            if (!mBrowsedList.contains(mItem)) {
                                mBrowsedList.add(mItem);
                            }
                        }
                        // The result size given to the list view is the highest music item id
                        // modulo 50, plus one. For example, a maximum id of 123 gives 23 + 1 = 24,
                        // and 100 gives 1.
                        int mReflashSize = mSmartDevice.getMaxMusicItemId() % 50+1;
                        mMediaMusicListView.setResultSize(mReflashSize);
                        SLLog.i("zc", "@@@@ updateAdapter ----- updateAdapter() size = " + mBrowsedList.size() + " ; set ResultSize() = "
                                + mReflashSize + "; Max media ID = " + mSmartDevice.getMaxMusicItemId());
                        mAdapter = new SLMediaListAdapter(SLMusicListActivity.this, mBrowsedList);
                        mMediaMusicListView.setAdapter(mAdapter);
                        mMediaMusicListView.setVisibility(View.VISIBLE);
                        mMediaMusicListView.setFooterVisible(View.VISIBLE);
                        mMediaMusicListView.setIsHaveRefresh(false);
                        mEmptyLayout.setVisibility(View.GONE);
                    } else {
                        // Leaving music mode drops the accumulated pages and resets the saved
                        // scroll position, so the handler's setSelectionFromTop returns the folder
                        // list to its top.
                        mOldBrowsedList.clear();
    
                        // 底部加载、初始位置
                        mTop = 0;
                        mIndex = 0;
                        SLLog.i("zc", "MediaList Fragment is Not Music List Page!!!");
                        mAdapter = new SLMediaListAdapter(this, mBrowsedList);
                        mMediaMusicListView.setAdapter(mAdapter);
                        mEmptyLayout.setVisibility(View.GONE);
                        mMediaMusicListView.setVisibility(View.VISIBLE);
                        mMediaMusicListView.setFooterVisible(View.GONE);
                        mMediaMusicListView.setIsHaveRefresh(false);
                    }
                } else {
                    // With an empty device list, the list is hidden. The empty layout appears only
                    // when no progress dialog is showing; otherwise it stays hidden until a later
                    // update.
                    mMediaMusicListView.setVisibility(View.GONE);
                    if (!SLCommonUtility.isProgressDialogShowing()) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    public void setFragmentChangeNotifier(IntrFragmentChangeNotifier mFragmentNotifier) {
        // The notifier may stay null, and the item click then skips it.
        mIntrNotifier = mFragmentNotifier;
    }

    private Handler mHandler;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoad() {
        SLLog.e("zc", "onLoad()onLoad()onLoad()onLoad()");
            mMediaMusicListView.setFooterVisible(View.VISIBLE);
            // Records the first visible row and its pixel offset before loading, so the handler
            // can restore the same scroll position after the rebuild.
            mIndex = mMediaMusicListView.getFirstVisiblePosition();
            View v = mMediaMusicListView.getChildAt(0);
            mTop = (v == null) ? 0 : v.getTop();
            loadData(0x001);
    }
    
    private void loadData(int what){
        // Sends the page request on a new background thread, asking for items from one past the
        // highest music item id so far; for example, a maximum id of 49 requests from 50.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // 更新媒体列表
               mSmartDevice.sendTurnPageCommands(mSmartDevice.getMaxMusicItemId()+1);
            }
        }).start();
    }
    
    /**
     * mIndex and mTop hold the first visible row and its top offset. They are saved on load or
     * item click and applied in the handler through setSelectionFromTop.
     */
    private int mIndex = 0;
    private int mTop = 0;

    @Override
    protected void onInit() {
        String master_uuid = getIntent().getStringExtra("device_uuid");
        mSmartDevice = getSmartDeviceOfUuid(master_uuid);
    }
    
    /**
     * Looks up the device by uuid in the device controller. When it is not found there, scans the
     * zone's master devices for a case-insensitive uuid match, and returns null if neither source
     * has it.
     */
    private SLSmartDevice getSmartDeviceOfUuid(String masterUuid){
        SLSmartDevice device = SLSmartDeviceController.getInstance().getSmartDevice(masterUuid);
        if(device == null){
            List<SLSmartDevice> masterDeviceList = SLZoneController.getInstance().getAllMasterSmartDevices();
            for (SLSmartDevice slSmartDevice : masterDeviceList) {
                if(masterUuid.equalsIgnoreCase(slSmartDevice.getUuid())){
                    device = slSmartDevice;
                    return device;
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
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState clickState) {
        // Back sends command 37 in busy mode and shows a progress dialog, the same as
        // onBackPressed. The page is not closed here; it closes only when notifyDataSetChanged
        // sees the device leave the list screen.
        if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
            if (mSmartDevice != null) {
                showProgressDialog(null);
                mSmartDevice.sendCommandsInBusyMode(new int[] { 37 });
            }
        } else if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_BTN_CLICKED) {
            // The close button first requests the device status when the device is playing, then
            // finishes right away.
            if (mSmartDevice.isPlaying()) {
                mSmartDevice.sendSmartDeviceStatusCommand();
            }
            finish();
        }
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        SLTitleBarConfig titleBarConfig = new SLTitleBarConfig();
        titleBarConfig.setShowTitleBar(true);
        titleBarConfig.setTxtOnTitleBar(getResources().getString(R.string.text_tracks));
        titleBarConfig.setShowLeftBtnInTitleBar(true);
        titleBarConfig.setShowRightBtnInTitleBar(true);
        titleBarConfig.setShowTextInTitleBar(true);
        titleBarConfig.setRightBtnInTitleBarBkgResId(R.drawable.close);
        titleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);
        return titleBarConfig;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SLLog.d(TAG, "Current screen id = " + mSmartDevice.getScreenId() + ", title = " + mSmartDevice.getTitle());
        // When the page returns and the device is on neither this list screen nor a play screen,
        // it jumps to the media screen and closes. Registration below still happens and is undone
        // in onPause.
        if (!isThisScreen()) {
            if (!mSmartDevice.isPlayingScreen()) {
                SLSceneItemFragment.jumpToMediaScreen(this, mSmartDevice);
                finish();
            }
        }
        // Registering here and removing in onPause limits change notices to the time the page is
        // in the foreground.
        mSmartDevice.addMediaInfoChangeNotifier(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        mSmartDevice.removeMediaInfoChangeNotifier(this);
    }
    
    @Override
    protected View onCreateSubActivityView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_slmedia_list, null);
        mTvMusicSource = (TextView) view.findViewById(R.id.change_music_source_music_list);
        mTvMusicSource.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View clickedView) {
                Intent intent = new Intent(SLMusicListActivity.this, MediaSourceActivity.class);
                intent.putExtra("device_uuid", mSmartDevice.getUuid());
                startActivity(intent);
            }
        });
        mMediaMusicListView = (SLAutoListView) view.findViewById(R.id.media_list_listview_music);
        mMediaMusicListView.setOnLoadListener(this);
        mEmptyLayout = (RelativeLayout) view.findViewById(R.id.empty_music_layout);
     
        if(null == mSmartDevice){
            // finish only schedules the close, so setup continues below and relies on
            // updateAdapter's null check.
            finish();
        }
        mIsPlayRun = false;
        updateAdapter();
        
        mMediaMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
                // Clicks are ignored in an empty-line device state, for rows with id -1, and while
                // a previous track click still awaits its list update.
                if(null != mSmartDevice && mSmartDevice.isEmptyLine()){
                    return;
                }
                if(id == -1){
                    return;
                }
                if (mIsPlayableItemClicked) {
                    SLCommonUtility.showToast("Previous click is processing, please try again later.");
                    return;
                }
                
                mIndex = mMediaMusicListView.getFirstVisiblePosition();
                View v = mMediaMusicListView.getChildAt(0);
                mTop = (v == null) ? 0 : v.getTop();
                // List positions are offset by one from mBrowsedList, so the row at position 1 is
                // index 0.
                SLBrowsedItem mBrowsedItem = mBrowsedList.get(position-1);
                if(mBrowsedItem.getId() != -1){
                    // Type 3 items are drawn gray and only show an unsupported-format toast. Other
                    // items send a folder browse command for their id, and type 4 also arms the
                    // track-click flags that notifyDataSetChanged checks.
                    if (mBrowsedItem.getType() == 3) {
                        showToastSafe(R.string.media_format_unsupport_prompt_msg, Toast.LENGTH_SHORT);
                        return;
                    }
                    showProgressDialog(null);
                    if (mIntrNotifier != null) {
                        mIntrNotifier.notifyFragmentChanged(MediaConstants.MEDIA_LIST);
                    }
                    mSmartDevice.sendFolderBrowseCommand(mBrowsedItem.getId());
                    if (4 == mBrowsedItem.getType()) {
                        mIsPlayableItemClicked = true;
                        mIsBackFromPlayToMediaListRequested = false;
                    }
                    SLLog.d(TAG, "Click item name :" + mBrowsedItem.getName() + ", type = " + mBrowsedItem.getType());
                }
            }
        });
        
        // A Handler built without a Looper binds to the creating thread's looper. Every message
        // rebuilds the adapter. In music mode it then refills mBrowsedList from the accumulated
        // pages and ends the load footer. In every case it restores the saved scroll position.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                updateAdapter();
                if (isMusicPage) {
                    mBrowsedList.clear();
                    for (int i = 0; i < mOldBrowsedList.size(); i++) {
                        SLBrowsedItem mItem = mOldBrowsedList.get(i);
                        if (!mBrowsedList.contains(mItem)) {
                            mBrowsedList.add(mItem);
                        }
                    }
                    mMediaMusicListView.onLoadComplete();
                    mMediaMusicListView.setFooterVisible(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
                mMediaMusicListView.setSelectionFromTop(mIndex, mTop);
                SLLog.i(TAG, "mMediaMusicListView - select = " + mIndex + " ::: " + mTop);
                return false;
            }
        });
        
        return view;
    }

    /**
     * getItemId returns the position, so row ids equal row indexes.
     */
    public class SLMediaListAdapter extends BaseAdapter {

        private ArrayList<SLBrowsedItem> mListData;
        private int mItemResource;
        private LayoutInflater mItemInflater;

        public SLMediaListAdapter(Context context, ArrayList<SLBrowsedItem> list_data) {

            mListData = list_data;
            mItemResource = R.layout.media_list_item;
            mItemInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            return null == mListData ? 0 : mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ItemHolder itemHolder;
            // Views are inflated only when no recycled view is given. Fonts are applied once at
            // inflation, and the holder kept in the tag avoids repeated findViewById calls.
            if (view == null) {
                view = mItemInflater.inflate(mItemResource, null);
                itemHolder = new ItemHolder();
                itemHolder.textViewName = (TextView) view.findViewById(R.id.media_list_text_view);
                itemHolder.icon = (ImageView) view.findViewById(R.id.icon);
                if(view instanceof ViewGroup){
                    SLFontManager.changeFonts((ViewGroup)view);
                }
                view.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) view.getTag();
            }
            if (mListData != null) {

                SLBrowsedItem itemData = mListData.get(position);
                if (itemData != null) {
                    itemHolder.textViewName.setText(itemData.getName());
                    // The color is set in both branches because a recycled row keeps the color of
                    // the item it showed before.
                    if(itemData.getType() == 3){
                        itemHolder.textViewName.setTextColor(view.getResources().getColor(R.color.gray_editpwd_hint));
                    }else{
                        itemHolder.textViewName.setTextColor(Color.BLACK);
                    }
                }
            }
            return view;
        }

        private class ItemHolder {

            TextView textViewName;
            ImageView icon;
        }

    }
    
    /**
     * Treats the device as on this list screen when its screen id parses above 102.1, such as
     * "102.2" or "103" but not "102.1". Even when the title check below turns it false, an empty
     * local list makes the result true.
     */
    private boolean isThisScreen() {
        String currentSreen = mSmartDevice.getScreenId();
        boolean result = (Float.valueOf(currentSreen) > 102.1);
        // On screen 102.2 a title with this phone's uuid or the device name is not the list screen
        if("102.2".equals(currentSreen) && mSmartDevice.getTitle()!=null 
                && (mSmartDevice.getTitle().contains(SLCommonUtility.getDeviceUuid(SLPulseFlexApp.getInstance())) || mSmartDevice.getTitle().equals( mSmartDevice.getName()))){
                result = false;
        }
        return result || isLocalEmptyContent();
    }

    /**
     * True only on screen "102.2" when the device list has at least one item and the first item's
     * name contains "empty".
     */
    private boolean isLocalEmptyContent() {
        String currentSreen = mSmartDevice.getScreenId();
        ArrayList<SLBrowsedItem> browsedItemList = mSmartDevice.getBrowsedItemList();
        boolean result =  ("102.2".equals(currentSreen) && browsedItemList != null && browsedItemList.size() > 0 && browsedItemList.get(0).getName().contains("empty"));
        return result;
    }
    @Override
    public void onBackPressed() {
        if (mSmartDevice != null) {
            showProgressDialog(null);
            mSmartDevice.sendCommandsInBusyMode(new int[] { 37 });
        }
    }
    
    

}
