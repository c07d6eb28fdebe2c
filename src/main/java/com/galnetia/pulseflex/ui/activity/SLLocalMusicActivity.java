/*
 * Lets the user pick songs found on the device and upload the checked ones, then hands the
 * uploaded results back to the caller. A background scan fills the song list that the adapter
 * shares, and row taps flip each song's check flag. The title bar's right text starts one upload
 * task per checked song, and count tracks how many have not reported back yet. When the last
 * callback arrives, the screen closes through onBackPressed, which returns RESULT_OK with the
 * collected mUploadMusics. onCreateSubActivityView relies on mSceneId from onInit, and onLoadData
 * relies on the list view that onCreateSubActivityView assigns.
 */
package com.galnetia.pulseflex.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;
import com.galnetia.pulseflex.models.SongInfo;
import com.galnetia.pulseflex.task.UploadCustomerMusicTask;
import com.galnetia.pulseflex.utils.MusicScanner;
import com.galnetia.pulseflex.utils.SLLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SLLocalMusicActivity extends SLBaseActivity implements  UploadCustomerMusicTask.UploadCustomerMusicListener,AdapterView.OnItemClickListener{

    /**
     * Filled by the upload callbacks. A null result is not added, so the list can hold fewer
     * entries than the number of songs uploaded.
     */
    private ArrayList<SleepWakeUpMusic> mUploadMusics = new ArrayList<SleepWakeUpMusic>();
    
    private ListView mListView;
    /**
     * Read from the launching intent and passed unchanged to every upload task.
     */
    private int type;
    /**
     * This is the same list instance the adapter holds, so adding to it and then calling
     * notifyDataSetChanged is how scanned songs reach the screen.
     */
    private List<SongInfo>   itemMusics;
    private AlertDialog.Builder builder;
    /**
     * This spinner is placed in the title bar by getTitleBarConfig. uploadMusic and the upload
     * callback show and hide it, so getTitleBarConfig must have run before any upload starts.
     */
    private ImageView mProgressBar;
    private MusicAdapter mMusicAdapter;
    private Animation mAnimation;
    private long mSceneId;
    private SLScene mSLScene;
    private CountDownLatch mCountDownLatch;

    @Override
    protected void onInit() {
        // The type extra must be present as an Integer, because the cast unboxes it straight to
        // int.
        type = (int) getIntent().getExtras().get("type");
        mSceneId = getIntent().getExtras().getLong("mSceneId");
    }

    @Override
    protected void onLoadData() {
        // Clearing here means results from an earlier load are not returned by onBackPressed.
        mUploadMusics.clear();
        itemMusics = new ArrayList<SongInfo>();
        mMusicAdapter = new MusicAdapter(itemMusics);
        mListView.setAdapter(mMusicAdapter);
        mListView.setOnItemClickListener(this);
        // Scanning runs off the main thread, and the list stays empty until onPostExecute appends
        // the results.
        new ScanTask().execute();
    }

    /**
     * This is a raw AsyncTask, so the scan result travels as Object and is cast back to
     * List<SongInfo> in onPostExecute.
     */
    class ScanTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            MusicScanner scanner = new MusicScanner();
            return new ArrayList<SongInfo>(scanner.scanMusic(getContentResolver()));
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            dismissProgressDialog();
            // Appends to the shared list rather than replacing it, then redraws. Each run of the
            // task therefore adds its songs to what is already shown.
            itemMusics.addAll((List<SongInfo>) o);
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRefreshView() {

    }
    
    /**
     * Number of uploads started but not yet reported through onUploadCustomerMusicFinish. Zero
     * means no upload is running.
     */
    private int count = 0;

    @Override
    protected void onTitleBarBtnClick(View v, SLTitleBarConfig.TitleBtnClickState clickState) {
        if (clickState == SLTitleBarConfig.TitleBtnClickState.LEFT_BTN_CLICKED) {
            onBackPressed();
        } else if (clickState == SLTitleBarConfig.TitleBtnClickState.RIGHT_TXT_CLICKED) {

            // The button is ignored while uploads are outstanding, so repeated taps cannot start
            // duplicate tasks.
            if (count == 0) {
                uploadMusic();
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        // The launching intent is reused as the result, so its original extras go back together
        // with mUploadMusics.
        Intent intent=getIntent();
        intent.putExtra("mUploadMusics", mUploadMusics);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Starts one upload per checked song and counts them, and the callback counts back down. For
     * example, three checked songs set count to 3, and only the third callback closes the screen.
     */
    private void uploadMusic() {
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.startAnimation(mAnimation);
        // The spinner is shown before this check, so the empty-list path must hide it again.
        if (itemMusics == null || itemMusics.size() == 0) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }
        count = 0;
        for (SongInfo info : itemMusics) {
            if (info.isCheck()) {
                count++;
                SLLog.e("SLLocalMusicActivity", "开始上传  " + info.getFileName());
                UploadCustomerMusicTask task = new UploadCustomerMusicTask();
                task.setName(info.getFileName());
                task.setMusicFile(new File(info.getFilePath()));
                task.setTimeDuration(info.getDuration());
                task.setType(type);
                task.setListener(this);
                task.executeSingleTask();
            }
        }
        // Row taps are disabled while uploads run, so check flags cannot change mid-upload. The
        // last callback or the no-selection branch below restores the listener.
        mListView.setOnItemClickListener(null);
        if (count == 0) {

            // The dialog builder is created once and reused on later empty selections.
            if (builder == null) {
                builder = new AlertDialog.Builder(SLLocalMusicActivity.this);
                builder.setMessage(getString(R.string.music_no_choice));
                builder.setPositiveButton(getString(R.string.ok), null);
            }
            builder.show();
            mListView.setOnItemClickListener(this);
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        SLTitleBarConfig mSLTitleBarConfig = new SLTitleBarConfig();
        mSLTitleBarConfig.setShowTextInTitleBar(true);// 是否显示标题文字部分
        mSLTitleBarConfig.setShowTitleBar(true);// 是否显示标题栏
        mSLTitleBarConfig.setTxtOnTitleBar(getString(R.string.text_tracks));
        mSLTitleBarConfig.setShowLeftBtnInTitleBar(true);// 是否显示标题栏左边返回按钮
        mSLTitleBarConfig.setShowRightTxtInTitleBar(true);// 是否显示标题栏的右边文字
        mSLTitleBarConfig.setTxtOnTitleBarRight(getString(R.string.titile_finish));
        mSLTitleBarConfig.setShowRightViewInTitleBar(true);

        // The spinner is created here because the title bar hosts it as its right view.
        mProgressBar = new ImageView(this);
        mProgressBar.setScaleType(ImageView.ScaleType.CENTER);
        mProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressBar.setImageResource(R.drawable.pair_loading);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.fush);
        mProgressBar.setVisibility(View.GONE);
        mSLTitleBarConfig.setRightView(mProgressBar);

        mSLTitleBarConfig.setLeftBtnInTitleBarBkgResId(R.drawable.back);// 设置标题栏左边返回按钮的背景

        return mSLTitleBarConfig;
    }

    @Override
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.activity_local_music, null);
        // Uses mSceneId from onInit, so onInit must have run first. The scene supplies the page
        // background.
        mSLScene=SLDeviceManager.getInstance().getScene(mSceneId);
        view.setBackground(mSLScene.getSceneBgDrawable());
        mListView = (ListView) view.findViewById(R.id.lv);
        return view;
    }

    /**
     * Called once per upload task. Each call adds a non-null result and decrements count, and only
     * the call that brings count to zero acts, so the outcome shown reflects that last task alone.
     * A false result with backCode 20031 shows the file-type error and stays on the page; any
     * other outcome leaves through onBackPressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onUploadCustomerMusicFinish(boolean result, int backCode, SleepWakeUpMusic info) {
        SLLog.e("SLLocalMusicActivity", "上传完成  "  + info);
        if (null != info) {
            mUploadMusics.add(info);
        }

        if (--count == 0) {
            mListView.setOnItemClickListener(this);

            mProgressBar.setVisibility(View.GONE);

            if (result) {
                showToastSafe(getString(R.string.music_upload_completed),Toast.LENGTH_LONG);
            } else if (backCode == 20031) {
                showToastSafe(getString(R.string.file_type_error),Toast.LENGTH_LONG);
                return;
            }
            
            onBackPressed();
        }
    }

    /**
     * Holds the activity's list by reference, so no data is copied and changes appear after
     * notifyDataSetChanged.
     */
    public class MusicAdapter extends BaseAdapter {
        private List<SongInfo> itemMusics;

        public MusicAdapter(List<SongInfo> itemMusics) {
            this.itemMusics = itemMusics;
        }
        
        @Override
        public int getCount() {
            return itemMusics.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View contentView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows keep their ViewHolder in the tag, so only new rows inflate the layout
            // and look up their views.
            if (contentView == null) {
                holder = new ViewHolder();
                contentView = getLayoutInflater().inflate(R.layout.item_local_music, null);
                holder.ck = (CheckBox) contentView.findViewById(R.id.ck);
                holder.icon = (ImageView) contentView.findViewById(R.id.icon_iv);
                holder.title = (TextView) contentView.findViewById(R.id.title_tv);
                holder.des = (TextView) contentView.findViewById(R.id.des_tv);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            
            // Every field is set on each bind, because a recycled row still shows the previous
            // song's values.
            holder.ck.setChecked(itemMusics.get(position).isCheck());
            holder.title.setText(""+itemMusics.get(position).getFileName());
            holder.des.setText(""+itemMusics.get(position).getArtistName());
            SLLog.e("SLLocalMusicActivity", ""+itemMusics.get(position).getAlbumArtPath());
            // Both branches set an image, so a recycled row never keeps another song's cover. A
            // null or empty path falls back to the default cover.
            if (!TextUtils.isEmpty(itemMusics.get(position).getAlbumArtPath())) {
                SLLog.d("hxx0314", "position= " + position + ",  uri= " + itemMusics.get(position).getAlbumArtPath());
                holder.icon.setImageURI(Uri.parse(itemMusics.get(position).getAlbumArtPath()));
            } else {
                SLLog.d("hxx0314", "position= " + position + ",  uri= null");
                holder.icon.setImageResource(R.drawable.default_music_cover);
            }
            
            return contentView;
        }
    }

    public class ViewHolder {
        CheckBox ck;
        ImageView icon;
        TextView title;
        TextView des;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the model flag is flipped here. The redraw through getView then updates the
        // checkbox.
        itemMusics.get(position).setCheck(!itemMusics.get(position).isCheck());
        mMusicAdapter.notifyDataSetChanged();
    }
}
