/*
 * Renders one scene page inside a pull-to-refresh frame: the wake-up and sleep summaries, the
 * light count and a music control panel for the scene's playback device. onCreateSubFragmentView
 * loads the scene from SLDeviceManager by the id stored in the arguments, inflates the four
 * service rows in order and binds their views. onRefreshView and onSceneInfoUpdate later work out
 * the device, the light count, the visibility states and the enabled state of the music controls
 * again. Playback data arrives by two routes, each ignored unless it matches the current device:
 * device notifications posted as MediaInfoUpdate into refreshPlayState, and SLMediaController
 * calls through the MediaPlayUi methods. Wake-up and sleep settings are fetched when the page
 * becomes visible. Their later results arrive through onActivityResult or a broadcast handled by
 * the same rules, and each result then loads a customer music list to pick the row icon.
 */
package com.galnetia.pulseflex.ui.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.galnetia.common.manager.NetManager;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.constants.SLConstants;
import com.galnetia.pulseflex.controller.SLSmartDeviceController;
import com.galnetia.pulseflex.controller.SLZoneController;
import com.galnetia.pulseflex.customview.SLStokedImageView;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.intr.IntrDataChangeNotifier;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.manager.SLUpnpManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.models.SLDevice;
import com.galnetia.pulseflex.models.SLScene;
import com.galnetia.pulseflex.models.SLScene.OnSceneInfoUpdateListener;
import com.galnetia.pulseflex.models.SLSmartDevice;
import com.galnetia.pulseflex.models.SLSmartDevice.MediaPlayState;
import com.galnetia.pulseflex.models.SLSmartDevice.PlayMode;
import com.galnetia.pulseflex.models.SLTrack;
import com.galnetia.pulseflex.models.SLZone;
import com.galnetia.pulseflex.models.SleepInfo;
import com.galnetia.pulseflex.models.SleepWakeUpMusic;
import com.galnetia.pulseflex.models.WakeUpInfo;
import com.galnetia.pulseflex.task.GetCustomerMusicListTask;
import com.galnetia.pulseflex.task.GetSleepListTask;
import com.galnetia.pulseflex.task.GetSleepListTask.GetSleepListListener;
import com.galnetia.pulseflex.task.GetWakeUpListTask;
import com.galnetia.pulseflex.task.GetWakeUpListTask.GetWakeUpListListener;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask.GetCloudDeviceListListener;
import com.galnetia.pulseflex.task.SLGetDeviceRouterTask;
import com.galnetia.pulseflex.task.SLGetDeviceRouterTask.GetDeviceRouterListener;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.task.SLGetSceneListTask.GetSceneListListener;
import com.galnetia.pulseflex.task.SLUpdateSceneMacsTask;
import com.galnetia.pulseflex.task.SetSleepTask;
import com.galnetia.pulseflex.task.SetSleepTask.SetSleepListener;
import com.galnetia.pulseflex.task.SetWakeUpTask;
import com.galnetia.pulseflex.task.SetWakeUpTask.SetWakeUpListener;
import com.galnetia.pulseflex.ui.SLMediaBrowseActivity;
import com.galnetia.pulseflex.ui.SLMediaController;
import com.galnetia.pulseflex.ui.SLMediaController.MediaPlayUi;
import com.galnetia.pulseflex.ui.SLMediaController.MediaUiCallbacks;
import com.galnetia.pulseflex.ui.activity.SLConfigureDeviceChoseUnconfigedDeviceActivity2;
import com.galnetia.pulseflex.ui.activity.SLGetMessageListActivity;
import com.galnetia.pulseflex.ui.activity.SLLightsServerActivity;
import com.galnetia.pulseflex.ui.activity.SLMainActivity;
import com.galnetia.pulseflex.ui.activity.SLMusicActivity;
import com.galnetia.pulseflex.ui.activity.SLMusicListActivity;
import com.galnetia.pulseflex.ui.activity.SLSleepActivity;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig;
import com.galnetia.pulseflex.ui.activity.SLTitleBarConfig.TitleBtnClickState;
import com.galnetia.pulseflex.ui.activity.SLWakeUpActivity;
import com.galnetia.pulseflex.ui.dialog.SLLoadingProgressDialog;
import com.galnetia.pulseflex.utils.SLCommonUtility;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLRequestHandler;
import com.galnetia.pulseflex.utils.SLRequestHandler.ImageRequestCompletedCallback;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Acts as the listener for its own background tasks: router lookup, cloud device list, wake-up and
 * sleep lists, and customer music lists. It is also a MediaPlayUi that SLMediaController attaches
 * under the scene id as a string, and a media-info notifier on the scene's smart device.
 */
public class SLSceneItemFragment extends SLBaseFragment implements OnClickListener, IntrDataChangeNotifier,
        OnSceneInfoUpdateListener, GetWakeUpListListener, GetCloudDeviceListListener, GetSleepListListener,
        GetCustomerMusicListTask.GetCustomerMusicListListener, MediaPlayUi, GetDeviceRouterListener {
    private static final String TAG = SLSceneItemFragment.class.getSimpleName();
    /**
     * These indexes follow the order of the layouts array, where 0 is wake-up, 1 is sleep, 2 is
     * lights and 3 is music, which is the order the building loop in onCreateSubFragmentView
     * relies on.
     */
    private static final int TAG_VIEW_WAKEUP_SERVER = 0;
    private static final int TAG_VIEW_SLEEP_SERVER = 1;
    private static final int TAG_VIEW_LIGHTS_SERVER = 2;
    private static final int TAG_VIEW_MUSIC_SERVER = 3;
    /**
     * The sleep and wake-up pages are started with these codes. Results are then matched against
     * the "requestCode" extra and not the callback parameter, and any code other than
     * WAKEUPREQUESTCODE is handled as a sleep result.
     */
    public static final int SLEEPREQUESTCODE = 0x00002711;
    public static final int WAKEUPREQUESTCODE = 0x00002710;
    /**
     * These four fields are static, so every instance of this fragment shares them.
     * refreshPlayState uses them to notice that a track's total duration changed and to hold back
     * progress updates until the reported position moves away from the value seen at the change.
     */
    public static int PRE_TRACK_TOTAL_DURATION = 0;
    public static int PRE_TRACK_JUMP_TIME = 0;
    public static int TRACK_TOTAL_DURATION_CHANGED_FLAG = 0;
    public static int PRE_TRACK_JUMP_TIME_CHANGED_FLAG = 0;
    /**
     * Read from the "SCENEID" argument that newInstance stores, and used as the key when attaching
     * to SLMediaController.
     */
    private long mSceneId;
    private SLScene mScene;
    private SLDevice mDevice;
    private SLLoadingProgressDialog dialog;
    /**
     * The device that receives playback commands. When the scene's local device is an SLZone, this
     * holds the zone's master device and not the zone itself.
     */
    private SLSmartDevice mSmartDevice;
    private ImageView mIvNextTrack;
    private ImageView mIvPreviousTrack;
    private ImageView mIvMusicSourceLogo;
    private SeekBar mSeekBar;;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private ImageView mIvPlayMode;
    private ImageView mIvPlayPause;
    private TextView mTvSongName;
    private TextView mTvSongArtist;
    private ImageView mIvOffline;
    private ImageView mWakeUpIconIv;
    private TextView mWakeUpTimeTv;
    private ImageView mSleepIconTv;
    private TextView mSleepTimeTv;
    private LinearLayout mLlLightsGroup;
    private LinearLayout mLlNoFoundLights;
    private TextView mTvLightCount;
    private TextView mTvIsEmpty;
    private RelativeLayout mRlRefreshLights;
    private TextView mTvNoFoundLights;
    private RelativeLayout mSceneItemRootView;
    PtrClassicFrameLayout pull2RefreshView;
    /**
     * The measured width of "00:00" in the wake-up time font plus 15 pixels. It is applied to the
     * right-hand column of the wake-up, sleep and lights rows so that all three line up.
     */
    private float defautRightWidth;
    private AlertDialog mAlertDialog;
    private String deviceSSID;
    private SLMediaController mMediaController;
    private View mSleepFailureView;
    private View mSleepSuccessView;
    private View mWakeUpView;
    private View mWakeUpFailureView;
    private View mWakeUpSuccessView;
    private View mWakeUpBar;
    private MyBroadcastReceiver mMyBroadcastReceiver;
    private SLLoadingProgressDialog mLoadingProgressDialog;
    /**
     * Inflated in this order by the loop in onCreateSubFragmentView. The wake-up layout must come
     * first because it is where defautRightWidth is measured.
     */
    private int[] layouts = { R.layout.layout_wakeup_server, R.layout.layout_sleep_server,
            R.layout.layout_lights_server, R.layout.layout_music_server };
    private Map<Integer, View> mServerViews = new HashMap<Integer, View>();
    private Timer mTimer = new Timer();
    private WakeUpInfo mWakeUpInfo;
    private SleepInfo mSleepInfo;
    private String mAlbumArtUrl = "";
    /**
     * SEEK_IDLE_POSITION means no seek is pending. Any other value is the position the user
     * released the seek bar at, and refreshPlayState skips its progress updates until the device
     * reports that same position, the track changes, or the 15-second timeout clears it.
     */
    private static final int SEEK_IDLE_POSITION = -1;
    private int mSeekPositon = SEEK_IDLE_POSITION;
    private ArrayList<SleepWakeUpMusic> mSleepWakeUpMusics = new ArrayList<SleepWakeUpMusic>();
    private ArrayList<SleepWakeUpMusic> mSleepMusics = new ArrayList<SleepWakeUpMusic>();
    private boolean isGetWakeUpMusicFinish = true;
    private boolean isGetSleepMusicFinish = true;
    /**
     * Sends a seek only when the user lets go of the thumb. Deezer-source devices get the command
     * directly unless their play status is 0. Other sources go through mCallbacks unless the state
     * is STOP. Both paths record the pending position and restart the timeout.
     */
    private OnSeekBarChangeListener mPlayProgressSeekBarChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SLLog.d(TAG, "onStopTrackingTouch, value = " + seekBar.getProgress());
            if (mSmartDevice != null && mSmartDevice.isBrowseDeezerSource()) {
                if (mSmartDevice.getPlayStatus() != 0) {
                    mSmartDevice.sendSeekCommand(seekBar.getProgress());
                    mSeekPositon = seekBar.getProgress();
                    // The track name is kept so that refreshPlayState can drop the pending seek
                    // once a different track is reported.
                    mSongNameSeeked = mSmartDevice.getCurrentTrack().getName();
                    // The earlier timeout is removed before the new one is posted, so only one is
                    // pending. A second seek within 15 seconds restarts the wait from that seek.
                    removeCallback(mSeekPositionTimeout);
                    postDelayed(mSeekPositionTimeout, 15 * 1000);
                }

            } else if (mSmartDevice != null && !mSmartDevice.isBrowseDeezerSource()) {
                if (mSmartDevice.getCurrentMediaPlayState() != MediaPlayState.STOP) {
                    if (null != mCallbacks) {
                        // When no callbacks have been set through setCallbacks, nothing is sent.
                        // The pending position is still recorded, so progress updates stay held
                        // until the timeout fires.
                        mCallbacks.sendSeekCommand(mSmartDevice, seekBar.getProgress());
                    }
                    mSeekPositon = seekBar.getProgress();
                    mSongNameSeeked = mSmartDevice.getCurrentTrack().getName();
                    removeCallback(mSeekPositionTimeout);
                    postDelayed(mSeekPositionTimeout, 15 * 1000);
                }
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                SLLog.i(TAG, "User set progress : " + progress);
            }
        }
    };

    /**
     * Holds the last album URL passed to updateMediaInfo. It is kept apart from mAlbumArtUrl,
     * which tracks the URL requested by the no-argument dowloadAlbumArt.
     */
    private String mOldAlbumUrl;
    private SLStokedImageView mImgAlbumArt;
    private String mSongNameSeeked;
    /**
     * Runs 15 seconds after a seek and releases refreshPlayState so it shows progress again, even
     * if the device never reports the seeked position.
     */
    private Runnable mSeekPositionTimeout = new Runnable() {

        @Override
        public void run() {
            mSeekPositon = SEEK_IDLE_POSITION;
        }
    };

    private View mVoiceView;
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;
    private boolean vtoVoiceViewFinish;
    /**
     * Holds the voice bar's screen y. The value -1 means it has not been measured yet, and in that
     * case showSceneGuideLayout leaves the music guide's height as it is.
     */
    private int mVoiceViewY = -1;
    private boolean vtoMusicViewFinish = false;
    private int mMusicViewY;
    private View mMusicServiceView;
    private int guideStep = 0; // 当前引导步骤

    /**
     * The id is stored in the arguments and read again in onCreateSubFragmentView, so it survives
     * the framework recreating the fragment from its arguments.
     */
    public static final SLSceneItemFragment newInstance(long id) {
        SLSceneItemFragment fragment = new SLSceneItemFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("SCENEID", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The UI is detached under the same scene-id key used by attachUi. Any exception from the
     * controller is only logged, so the view teardown and the super call still run.
     */
    @Override
    public void onDestroyView() {
        try {
            if (mMediaController != null) {
                mMediaController.detachUi(mSceneId + "");
            }
        } catch (Exception e) {
            SLLog.e(TAG, "onDestroyView" + e.toString());
        }
        mTimer.cancel();
        super.onDestroyView();
    }

    public long getSceneId() {
        return mSceneId;
    }

    /**
     * Needs the views built by onCreateSubFragmentView, because it may hide mIvOffline and refresh
     * the music panel. The attach is repeated here because onDestroyView detaches the UI.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mMediaController == null) {
            mMediaController = SLMediaController.getInstance();
        }

        try {
            if (mMediaController != null) {
                mMediaController.attachUi(mSceneId + "", this);
            }
        } catch (Exception e) {
            SLLog.e(TAG, "onCreateSubFragmentView" + e.toString());
            e.printStackTrace();
        }

        // Stays true until onPause, and is reported to the media controller side through
        // isForegroundUi().
        isForegroundUi = true;
        if (mMyBroadcastReceiver == null) {
            mMyBroadcastReceiver = new MyBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnetia.pulseflex.wakeup");
        // Registered on every resume and unregistered in onPause, so broadcast results reach this
        // page only while it is resumed.
        getActivity().registerReceiver(mMyBroadcastReceiver, filter);

        // The router lookup reports to onGetDeviceRouterFinish, which decides whether the offline
        // icon shows. A scene without cloud device info never shows the icon.
        if (mScene != null && mScene.getCloudDeviceInfo() != null) {
            SLGetDeviceRouterTask slGetDeviceRouterTask = new SLGetDeviceRouterTask();
            slGetDeviceRouterTask.setDeviceUUID(mScene.getCloudDeviceInfo().getUuid());
            slGetDeviceRouterTask.setListener(this);
            slGetDeviceRouterTask.executeShortTask();
        } else {
            mIvOffline.setVisibility(View.GONE);
        }

        // refreshPlayState dereferences mSmartDevice without a check, so the null guard here is
        // required.
        if (mSmartDevice != null) {
            refreshPlayState();
        }
    }

    /**
     * Pairs with the registration in onResume. Unregistering a receiver that was not registered
     * throws IllegalArgumentException, so these two calls must stay matched.
     */
    @Override
    public void onPause() {
        isForegroundUi = false;
        getActivity().unregisterReceiver(mMyBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onInit() {

    }

    @Override
    protected void onLoadData() {

    }

    /**
     * The registration on the device notified before is removed first, so at most one device
     * notifies this fragment. The device is then worked out again the same way as in
     * getMediaSmartDevice and recorded in mNotifiedDevice. When the scene has no device, nothing
     * is registered and mSmartDevice keeps its earlier value.
     */
    private void updateDeviceMediaNotifier() {
        if (mNotifiedDevice != null) {
            mNotifiedDevice.removeMediaInfoChangeNotifier(this);
            mNotifiedDevice = null;
        }
        if (mScene.getDevice() != null) {
            SLLog.e(TAG, "mSmartDevice updateDeviceMediaNotifier1 赋值");
            mSmartDevice = mScene.getDevice().getLocalDevice();
            if (mSmartDevice != null) {
                if (mSmartDevice instanceof SLZone) {
                    SLLog.e(TAG, "mSmartDevice updateDeviceMediaNotifier2 赋值");
                    mSmartDevice = ((SLZone) mSmartDevice).getMasterSmartDevice();
                }
                mSmartDevice.addMediaInfoChangeNotifier(this);
                mNotifiedDevice = mSmartDevice;
            }
        }
    }

    /**
     * The device currently holding this fragment as a media-info notifier. It is remembered
     * separately because mSmartDevice can be replaced by updateMusicLayout or onClick without the
     * registration moving.
     */
    private SLSmartDevice mNotifiedDevice;

    /**
     * The registration is removed from both mSmartDevice and mNotifiedDevice when they differ, so
     * no device keeps a reference to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSmartDevice != null) {
            mSmartDevice.removeMediaInfoChangeNotifier(this);
        }
        if (mNotifiedDevice != null && mNotifiedDevice != mSmartDevice) {
            mNotifiedDevice.removeMediaInfoChangeNotifier(this);
        }
    }

    /**
     * The order matters: mDevice is refreshed first because the light count, the visibility states
     * and the music layout all read it. The notifier is updated last so it registers on the device
     * just worked out. The getActivity check keeps getString and getResources from running while
     * detached.
     */
    @Override
    protected void onRefreshView() {
        SLLog.e("hxx-update-configfinish", "SLSceneItemFragment onRefreshView().");
        if (getActivity() != null) {
            mDevice = mScene.getDevice();
            updateLightsCount();
            updateSceneIsEmptyInfo();
            updateMusicLayout();
            updateDeviceMediaNotifier();
        }
    }

    /**
     * Controls are disabled when the scene has no device, no playable smart device, or is empty.
     * Disabled controls are dimmed to alpha 0.7, the cover, times, progress, play icon and song
     * texts are reset, and the notifier is removed. During onCreateSubFragmentView this runs once
     * per row, and the music views only exist from the fourth row on, hence the null checks.
     */
    private void updateMusicLayout() {
        if (mDevice != null) {
            SLLog.e(TAG, "mSmartDevice updateMusicLayout 赋值");
            mSmartDevice = getMediaSmartDevice();
        }
        boolean isDisableStatus = (mDevice == null) || (mSmartDevice == null) || mScene.isEmptyScene();

        if (mImgAlbumArt != null) {
            mImgAlbumArt.setEnabled(!isDisableStatus);
            mImgAlbumArt.setAlpha(isDisableStatus ? 0.7f : 1.0f);
            if (isDisableStatus) {
                mImgAlbumArt.setImageResource(R.drawable.default_music_cover);
                // Clearing the URL makes the next dowloadAlbumArt request the art again, even when
                // the track's URL has not changed.
                mAlbumArtUrl = "";
            }
        }
        if (mSeekBar != null) {
            mSeekBar.setEnabled(!isDisableStatus);
            mSeekBar.setAlpha(isDisableStatus ? 0.7f : 1.0f);
            // 扫描不到设备,时间清零
            if (isDisableStatus) {
                mSeekBar.setProgress(0);
                mCurrentTime.setText(getResources().getString(R.string.mudic_time_none));
                mTotalTime.setText(getResources().getString(R.string.mudic_time_none));
            }
        }
        if (mIvPlayMode != null) {
            mIvPlayMode.setEnabled(!isDisableStatus);
            mIvPlayMode.setAlpha(isDisableStatus ? 0.7f : 1.0f);
        }
        if (mIvPreviousTrack != null) {
            mIvPreviousTrack.setEnabled(!isDisableStatus);
            mIvPreviousTrack.setAlpha(isDisableStatus ? 0.7f : 1.0f);
        }
        if (mIvPlayPause != null) {
            mIvPlayPause.setEnabled(!isDisableStatus);
            mIvPlayPause.setAlpha(isDisableStatus ? 0.7f : 1.0f);
            if (isDisableStatus) {
                mIvPlayPause.setImageResource(R.drawable.music_controler_play_selector);
            }
        }
        if (mIvNextTrack != null) {
            mIvNextTrack.setEnabled(!isDisableStatus);
            mIvNextTrack.setAlpha(isDisableStatus ? 0.7f : 1.0f);
        }

        // A disabled panel stops listening for media updates. mNotifiedDevice is not cleared here,
        // so a later updateDeviceMediaNotifier still tries to remove the registration.
        if (isDisableStatus) {
            if (mSmartDevice != null) {
                mSmartDevice.removeMediaInfoChangeNotifier(this);
            }
            if (mTvSongName != null) {
                mTvSongName.setText("--");
            }
            if (mTvSongArtist != null) {
                mTvSongArtist.setText("----");
            }
        }

    }

    /**
     * A zone counts its member devices, a single device counts as 1 and no device as 0. For a zone
     * of three lights, the count 3 is formatted into the info_lights_count string.
     */
    private void updateLightsCount() {
        int devicesCount = 0;
        if (mDevice != null) {
            if (mDevice.isZone()) {
                devicesCount = mDevice.getZoneDevices().size();
            } else {
                devicesCount = 1;
            }
        }
        String str = String.format(getString(R.string.info_lights_count), devicesCount);
        mTvLightCount.setText(str);
    }

    /**
     * Chooses one of three states. An empty scene shows the empty and refresh views. A non-empty
     * scene with no found device shows only the no-lights text. Otherwise the count and the lights
     * group are shown. onCreateSubFragmentView applies the same three states when the view is
     * first built.
     */
    private void updateSceneIsEmptyInfo() {
        SLLog.e("hxx-update-configfinish", "SLSceneItemFragment updateSceneIsEmptyInfo().");
        if (mScene.isEmptyScene()) {
            mTvLightCount.setVisibility(View.GONE);
            mLlLightsGroup.setVisibility(View.GONE);
            mTvNoFoundLights.setVisibility(View.GONE);
            mLlNoFoundLights.setVisibility(View.VISIBLE);
            mRlRefreshLights.setVisibility(View.VISIBLE);
            mTvIsEmpty.setVisibility(View.VISIBLE);
        } else {

            if (mDevice == null) {
                mTvLightCount.setVisibility(View.GONE);
                mLlLightsGroup.setVisibility(View.GONE);
                mLlNoFoundLights.setVisibility(View.GONE);
                mRlRefreshLights.setVisibility(View.GONE);
                mTvNoFoundLights.setVisibility(View.VISIBLE);
            } else {
                mTvLightCount.setVisibility(View.VISIBLE);
                mLlLightsGroup.setVisibility(View.VISIBLE);
                mLlNoFoundLights.setVisibility(View.GONE);
                mRlRefreshLights.setVisibility(View.GONE);
                mTvNoFoundLights.setVisibility(View.GONE);
            }
            mTvIsEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onTitleBarBtnClick(View v, TitleBtnClickState clickState) {

    }

    @Override
    protected SLTitleBarConfig getSLTitleBarConfig() {
        return new SLTitleBarConfig().setShowTitleBar(false);
    }

    /**
     * Called by the device this fragment registered on in updateDeviceMediaNotifier. Updates are
     * posted only when this page's scene is the host's foreground scene and the fragment is
     * resumed, so pages out of view do not redraw. The host activity must be an SLMainActivity for
     * the casts to succeed.
     */
    @Override
    public void notifyDataSetChanged(int updateType) {

        if (mSmartDevice != null) {
            SLLog.i(TAG, "notifyDataSetChanged updateType = " + updateType + ", is play screen = " + mSmartDevice.isPlayingScreen());
            SLLog.e("hxx0309", "SLSceneItemFragment notifyDataSetChanged return ; mSceneId= " + mSceneId
                    + ", getForegroundSceneId= " + ((SLMainActivity) getActivity()).getForegroundScene().getId() + ", isResumed= "
                    + isResumed());
            if (mSceneId == ((SLMainActivity) getActivity()).getForegroundScene().getId() && isResumed()) {
                post(new MediaInfoUpdate(updateType));
            }
        }
    }

    /**
     * SSIDs can be reported bare or wrapped in double or single quotes, so all three forms of
     * LOCAL_SSID count as a match and hide the offline icon. Any other non-empty SSID is stored
     * for the alert text and shows the icon. A failed lookup leaves the icon as it was.
     */
    @Override
    public void onGetDeviceRouterFinish(boolean result, int backCode, String deviceSSID, String deviceMAC) {
        if (result) {
            if (TextUtils.equals(deviceSSID, SLConstants.LOCAL_SSID)
                    || TextUtils.equals(deviceSSID, "\"" + SLConstants.LOCAL_SSID + "\"")
                    || TextUtils.equals(deviceSSID, "'" + SLConstants.LOCAL_SSID + "'")) {
                mIvOffline.setVisibility(View.GONE);
            } else {
                this.deviceSSID = deviceSSID;
                if (!TextUtils.isEmpty(deviceSSID)) {
                    mIvOffline.setVisibility(View.VISIBLE);
                } else {
                    mIvOffline.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Pulls the device's current track and updates, in order, the source logo, the cover, the song
     * and artist names, the seek bar and times, and the play/pause icon. It is only reached while
     * mSmartDevice is non-null, and it assumes getCurrentTrack returns a track, because the name
     * is read without a check.
     */
    private void refreshPlayState() {
        if (mMusicServiceView != null) {
            SLTrack currentTrack = mSmartDevice.getCurrentTrack();
            //判断是否为外部广播；source ==1000 为外部广播
            if(currentTrack != null && currentTrack.getSource()==1000){
                // Track source 1000 shows the source logo and any other source hides it.
                // Visibility is changed only when it differs from the target.
                if(mIvMusicSourceLogo != null && mIvMusicSourceLogo.getVisibility()!=View.VISIBLE){
                    mIvMusicSourceLogo.setVisibility(View.VISIBLE);
                }
            }else{
                if(mIvMusicSourceLogo != null && mIvMusicSourceLogo.getVisibility()==View.VISIBLE){
                    mIvMusicSourceLogo.setVisibility(View.GONE);
                }
            }
            // Runs before the name is written, because dowloadAlbumArt compares the track name
            // against mTrackName and not against the text view.
            dowloadAlbumArt();
            // The name is written only when it differs from what is already shown. A null or empty
            // name shows "--".
            if ((currentTrack.getName() != null) && !TextUtils.isEmpty(currentTrack.getName())&&!currentTrack.getName().equals(mTvSongName.getText().toString())) {
                mTvSongName.setText(currentTrack.getName());
            }else if((currentTrack.getName() == null) || TextUtils.isEmpty(currentTrack.getName())){
                mTvSongName.setText("--");
            }
            if (!TextUtils.isEmpty(currentTrack.getArtistName())) {
                mTvSongArtist.setText(currentTrack.getArtistName());
            } else {
                mTvSongArtist.setText("----");
            }

            SLLog.d(TAG, currentTrack.getName() + " tatol duration = " + currentTrack.getTotalDuration() + ", current time = "
                    + currentTrack.getCurrentTime());

            // This case means User had seek another position, but have not
            // trigger command by device and user change play status too quickly
            if (!TextUtils.equals(currentTrack.getName(), mSongNameSeeked)) {
                // A pending seek belongs to the track it was made on, so a new track name cancels
                // it.
                mSeekPositon = SEEK_IDLE_POSITION;
            }
            // check seek position flag
            if (!(mSeekPositon != SEEK_IDLE_POSITION && mSeekPositon != currentTrack.getCurrentTime())) {
                int tempTotalDuration = currentTrack.getTotalDuration();
                // Durations above 1000 are divided by 1000 (milliseconds to seconds), while 1 to
                // 999 are used as they are, so the bar always counts in seconds. For example,
                // 215000 and 215 both give a maximum of 215. Exactly 1000, zero or negative values
                // leave the maximum unchanged.
                if (tempTotalDuration > 1000) {
                    SLLog.e(TAG, "mSeekBar.setMax 531================" + tempTotalDuration / 1000);
                    SLLog.e(TAG, "mSeekBar.setMax 531================" + tempTotalDuration);
                    mSeekBar.setMax(tempTotalDuration / 1000);
                } else if (tempTotalDuration < 1000 && tempTotalDuration > 0) {
                    mSeekBar.setMax(tempTotalDuration);
                    SLLog.e(TAG, "mSeekBar.setMax 533================" + currentTrack.getTotalDuration());
                }
                // A change of total duration from a non-zero value marks a track change. The
                // position seen at that moment is recorded as the jump time and the flag is set.
                // The first duration ever seen only records itself.
                if (PRE_TRACK_TOTAL_DURATION != currentTrack.getTotalDuration()) {
                    if (PRE_TRACK_TOTAL_DURATION != 0) {
                        PRE_TRACK_JUMP_TIME = currentTrack.getCurrentTime();
                        TRACK_TOTAL_DURATION_CHANGED_FLAG = 1;
                    }
                    PRE_TRACK_TOTAL_DURATION = currentTrack.getTotalDuration();
                }
                // The hold is released once the position moves off the recorded jump time or drops
                // to 1 or below. For example, a duration change seen at position 120 holds
                // progress while the device still reports 120 and releases it at 121 or at 1.
                if (TRACK_TOTAL_DURATION_CHANGED_FLAG == 1 && (PRE_TRACK_JUMP_TIME != currentTrack.getCurrentTime()
                        || currentTrack.getCurrentTime() <= 1)) {
                    PRE_TRACK_JUMP_TIME_CHANGED_FLAG = 1;
                }
                // Progress and the current-time label are drawn unless a duration change is still
                // held. Both flags are cleared afterwards, so the next change starts fresh.
                if (!(TRACK_TOTAL_DURATION_CHANGED_FLAG == 1 && PRE_TRACK_JUMP_TIME_CHANGED_FLAG == 0)) {
                    int tempCurrentTime = currentTrack.getCurrentTime();
                    // Uses the same scaling as the maximum: above 1000 is divided by 1000 and 1 to
                    // 999 is used as is. Values of 0 or exactly 1000 leave the bar where it was.
                    if (tempCurrentTime > 1000) {
                        mSeekBar.setProgress(tempCurrentTime / 1000);
                    } else if (tempCurrentTime < 1000 && tempCurrentTime > 0) {
                        mSeekBar.setProgress(tempCurrentTime);
                    }
                    SLLog.e(TAG, "更新进度 mSeekBar.setProgress，549==" + currentTrack.getCurrentTime());
                    /**
                     * 更新时间信息
                     */
                    if (currentTrack.getTotalDuration() > 0 && currentTrack.getCurrentTime() > 0) {
                        // When the position exceeds the duration, a position below 1000 is shown
                        // as it is. Otherwise the label is capped at the total duration,
                        // multiplied by 1000 when the total is below 1000. For example, a total of
                        // 215 with a position of 216000 shows the time for 215000.
                        if (currentTrack.getCurrentTime() > currentTrack.getTotalDuration()) {
                            if (currentTrack.getCurrentTime() < 1000) {
                                mCurrentTime.setText(StringUtils.stringForTime(currentTrack.getCurrentTime()));
                            } else {
                                tempTotalDuration = currentTrack.getTotalDuration();
                                if (tempTotalDuration > 1000) {
                                    mCurrentTime.setText(StringUtils.stringForTime(currentTrack.getTotalDuration()));
                                } else if (tempTotalDuration < 1000 && tempTotalDuration > 0) {
                                    mCurrentTime.setText(StringUtils.stringForTime(currentTrack.getTotalDuration() * 1000));
                                }
                                SLLog.e(TAG, "更新进度 StringUtils.stringForTime(currentTrack.getTotalDuration()),552");
                            }
                        } else {
                            // Otherwise the label shows the position, and values from 1 to 999 are
                            // multiplied by 1000 so stringForTime always receives milliseconds.
                            // For example, 75 is formatted from 75000.
                            tempCurrentTime = currentTrack.getCurrentTime();
                            if (tempCurrentTime > 1000) {
                                mCurrentTime.setText(StringUtils.stringForTime(currentTrack.getCurrentTime()));
                            } else if (tempCurrentTime < 1000 && tempCurrentTime > 0) {
                                mCurrentTime.setText(StringUtils.stringForTime(currentTrack.getCurrentTime() * 1000));
                            }
                            SLLog.e(TAG, "更新进度 StringUtils.stringForTime(currentTrack.getCurrentTime()*1000),556===" + currentTrack.getCurrentTime()*1000);
                        }
                    }
                    TRACK_TOTAL_DURATION_CHANGED_FLAG = 0;
                    PRE_TRACK_JUMP_TIME_CHANGED_FLAG = 0;
                }
                // The total-time label is written only when the current-time label no longer shows
                // the placeholder, so a panel that updateMusicLayout reset stays blank until a
                // position is drawn.
                if (currentTrack.getTotalDuration() > 0 && currentTrack.getCurrentTime() > 0
                        && !getString(R.string.mudic_time_none).equals(mCurrentTime.getText())) {
                    tempTotalDuration = currentTrack.getTotalDuration();
                    if (tempTotalDuration > 1000) {
                        mTotalTime.setText(StringUtils.stringForTime(currentTrack.getTotalDuration()));
                    } else if (tempTotalDuration < 1000 && tempTotalDuration > 0) {
                        mTotalTime.setText(StringUtils.stringForTime(currentTrack.getTotalDuration() * 1000));
                    }
                    SLLog.e(TAG, "更新总进度 StringUtils.stringForTime(currentTrack.getTotalDuration())，line 566 " 
                            + "getTotalDuration="+ tempTotalDuration);
                }
                // Reached only when the update was accepted, so a pending seek ends once the
                // device has caught up.
                mSeekPositon = SEEK_IDLE_POSITION;
            }
            // The pause icon shows while playing and the play icon while paused. Any other state
            // leaves the icon unchanged.
            if (mSmartDevice.isPlaying()) {
                mIvPlayPause.setImageResource(R.drawable.music_controler_pause_selector);
            } else if (mSmartDevice.isPause()) {
                mIvPlayPause.setImageResource(R.drawable.music_controler_play_selector);
            }
            SLLog.e(TAG, "currentTrack.getCurrentTime()=" + currentTrack.getCurrentTime() + ",currentTrack.getTotalDuration()="
                    + currentTrack.getTotalDuration());
            if (currentTrack.getCurrentTime() > 0 && currentTrack.getTotalDuration() > 0
                    && currentTrack.getCurrentTime() >= currentTrack.getTotalDuration()) {
            }
        }
    }

    /**
     * Carries the update type from notifyDataSetChanged into a posted run. Only types 2 and 3
     * refresh the panel, and every other type is ignored.
     */
    private class MediaInfoUpdate implements Runnable {
        private int mUpdateType;

        public MediaInfoUpdate(int updateType) {
            mUpdateType = updateType;
        }

        @Override
        public void run() {
            switch (mUpdateType) {
                case 2:
                case 3: {
                    refreshPlayState();
                    break;
                }

                default:
                    break;
            }
        }

    }

    /**
     * Maps the four PlayMode values to their icons. Any other mode leaves the current icon in
     * place.
     */
    private void updatePlayModeIcon(PlayMode mode) {
        switch (mode) {
            case SHUFFLE_ALL:
                mIvPlayMode.setImageResource(R.drawable.music_controler_shuffle_selector);
                break;
            case REPEAT_SONG:
                mIvPlayMode.setImageResource(R.drawable.music_controler_single_repeat_selector);
                break;
            case PLAYLIST_REPEAT:
                mIvPlayMode.setImageResource(R.drawable.music_controler_list_repeat_selector);
                break;
            case SEQUENTIAL_PLAY:
                mIvPlayMode.setImageResource(R.drawable.music_controler_sequential_selector);
                break;
        }
    }

    /**
     * Builds the whole page. It resolves the scene and its media device, wires up pull-to-refresh,
     * builds the four service rows in layout order, resets the wake-up and sleep music lists, sets
     * the light count and visibility, and finally attaches this UI to SLMediaController. The scene
     * must exist in SLDeviceManager for the id, because it is used without a null check.
     */
    @Override
    protected View onCreateSubFragmentView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        mSceneId = getArguments().getLong("SCENEID");
        mScene = SLDeviceManager.getInstance().getScene(mSceneId);
        // Registers this fragment for scene changes, which arrive in onSceneInfoUpdate.
        mScene.setSceneInfoUpdateListener(this);
        mDevice = mScene.getDevice();
        if (mDevice != null) {
            SLLog.e(TAG, "mSmartDevice onCreateSubFragmentView 赋值");
            mSmartDevice = getMediaSmartDevice();
        }

        View view = View.inflate(SLPulseFlexApp.getContext(), R.layout.fragment_scene_item, null);
        LinearLayout mLLServer = (LinearLayout) view.findViewById(R.id.fragmentSceneItem_ll_server);
        view.findViewById(R.id.iv_btn_sendVoice).setOnClickListener(this);
        mVoiceView = view.findViewById(R.id.ll_bottom);

        pull2RefreshView = (PtrClassicFrameLayout) view.findViewById(R.id.load_more_list_view_ptr_frame);
        // The refresh indicator stays at least 2000 ms. It ends through refreshComplete, either in
        // getCloudDeviceList when there is no network or in onGetCloudDeviceFinish.
        pull2RefreshView.setLoadingMinTime(2000);
        pull2RefreshView.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull reloads the cloud device list and, when the UPnP service is running,
                // rescans local devices. refreshLights performs the same two steps.
                getCloudDeviceList();
                if (SLUpnpManager.getInstance().isUpNpServiceRunning()) {
                    SLUpnpManager.getInstance().refreshUpnp();
                }

            }
        });
        // The rows must be built in order, because index 0 measures defautRightWidth and indexes 1
        // and 2 apply it. Every row gets this fragment as its click listener, and onClick
        // dispatches on the row's root id.
        for (int i = 0; i < 4; i++) {
            View subView = View.inflate(SLPulseFlexApp.getContext(), layouts[i], null);

            subView.setOnClickListener(this);
            if (i == 3) {
                // MUSIC_SERVER
                mMusicServiceView = subView;
                mImgAlbumArt = (SLStokedImageView) subView.findViewById(R.id.iv_music_covers);
                mTvSongName = (TextView) subView.findViewById(R.id.tv_song_name);
                mTvSongName.addTextChangedListener(new TextWatcher() {
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                       
                    }
                    
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {
                        SLLog.e(TAG, "当前的歌名是:" + s.toString()+":,,,,,,,");
                    }
                });
                mTvSongName.setSelected(true);
                mTvSongArtist = (TextView) subView.findViewById(R.id.tv_song_artist);
                mIvOffline = (ImageView) subView.findViewById(R.id.iv_offline);
                // The offline icon opens an alert whose message ends with the SSID stored by
                // onGetDeviceRouterFinish. The alert offers a jump to Wi-Fi settings.
                mIvOffline.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        String message = getStrText(R.string.scene_error_alert_message) + deviceSSID;
                        showAlertDialog(message);
                    }
                });
                mSeekBar = (SeekBar) subView.findViewById(R.id.sb_music_seekbar);
                mCurrentTime = (TextView) subView.findViewById(R.id.music_currenttime_tv);
                mTotalTime = (TextView) subView.findViewById(R.id.music_totaltime_tv);
                mIvPlayMode = (ImageView) subView.findViewById(R.id.iv_play_mode);
                mIvPreviousTrack = (ImageView) subView.findViewById(R.id.iv_previous_track);
                mIvPlayPause = (ImageView) subView.findViewById(R.id.iv_play_pause);
                mIvNextTrack = (ImageView) subView.findViewById(R.id.iv_next_track);
                mIvMusicSourceLogo = (ImageView) subView.findViewById(R.id.iv_music_source_logo);

                mImgAlbumArt.setOnClickListener(this);

                mImgAlbumArt.setBorderColor(getActivity().getResources().getColor(R.color.black));
                mSeekBar.setOnSeekBarChangeListener(mPlayProgressSeekBarChangeListener);
                mIvPlayMode.setOnClickListener(this);
                mIvPreviousTrack.setOnClickListener(this);
                mIvPlayPause.setOnClickListener(this);
                mIvNextTrack.setOnClickListener(this);
            } else if (i == 0) {
                mWakeUpView = subView;
                mWakeUpTimeTv = (TextView) subView.findViewById(R.id.wakeup_time_tv);
                mWakeUpIconIv = (ImageView) subView.findViewById(R.id.wakeup_icon_iv);
                // A Paint with the time view's text size measures the widest time text. For
                // example, if "00:00" measures 60 pixels, every right-hand column gets a width of
                // 75 pixels.
                Paint paint = new Paint();
                paint.setTextSize(mWakeUpTimeTv.getTextSize());
                defautRightWidth = paint.measureText("00:00") + 15;
                LinearLayout lin = (LinearLayout) subView.findViewById(R.id.ll_time_wakeup);
                LayoutParams params = lin.getLayoutParams();
                params.width = (int) defautRightWidth;
                lin.setLayoutParams(params);

                mWakeUpFailureView = subView.findViewById(R.id.failure_layout);
                mWakeUpSuccessView = subView.findViewById(R.id.success_layout);
                mWakeUpBar = subView.findViewById(R.id.bar);
                // Retries the last wake-up setting by sending the stored mWakeUpInfo field by
                // field. It needs mWakeUpInfo to be non-null, because it is read without a check.
                // On success the returned id is stored and the row is redrawn through
                // onGetWakeUpListFinish, which also reloads the wake-up music list.
                mWakeUpFailureView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo() != null) {
                            SetWakeUpTask task = new SetWakeUpTask();
                            task.setDeviceId(SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo().getDeviceId());

                            task.setRepeat(mWakeUpInfo.getRepeat());
                            task.setListener(new SetWakeUpListener() {

                                @Override
                                public void onSetWakeUpFinish(boolean result, int backCode, long id) {
                                    if (result) {
                                        mWakeUpInfo.setId(id);
                                        showState(Type.WAKEUPSUCCESS);
                                        // shown as a loaded alarm: a one-shot one by its timestamp
                                        onGetWakeUpListFinish(result, backCode, mWakeUpInfo);
                                    } else {
                                        showState(Type.WAKEUPFAILURE);
                                    }
                                }
                            });
                            task.setStartTime(mWakeUpInfo.getStartTime());
                            task.setStartTimestamp(mWakeUpInfo.getStartTimestamp());
                            task.setCustomerMusicId(mWakeUpInfo.getCustomerMusicId());
                            task.setWakeUpId(mWakeUpInfo.getId());
                            task.setOnoff(mWakeUpInfo.getOnoff() == 1 ? true : false);
                            task.setVolumeType(mWakeUpInfo.getVolumeType());
                            task.setBrightnessType(mWakeUpInfo.getBrightnessType());
                            task.setTimezoneCity(mWakeUpInfo.getTimezoneCity());
                            task.setCustomerSceneId(mSceneId);
                            task.executeLongTask();
                            // Success is shown as soon as the task starts. The listener then
                            // replaces it with the real outcome when the task reports.
                            showState(Type.WAKEUPSUCCESS);
                        }

                    }
                });

            } else if (i == 1) {
                LinearLayout lin = (LinearLayout) subView.findViewById(R.id.ll_time_sleep);
                LayoutParams params = lin.getLayoutParams();
                params.width = (int) defautRightWidth;
                lin.setLayoutParams(params);
                mSleepTimeTv = (TextView) subView.findViewById(R.id.sleep_time_tv);
                mSleepIconTv = (ImageView) subView.findViewById(R.id.sleep_icon_iv);
                mSleepFailureView = subView.findViewById(R.id.failure_layout);
                mSleepSuccessView = subView.findViewById(R.id.success_layout);
                // The sleep retry works the same way. The sleep timestamp is sent as 0 and the
                // rest of mSleepInfo is carried over.
                mSleepFailureView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Needs mSleepInfo to be non-null, because it is read without a check. As
                        // with the wake-up retry, success is shown at once and then corrected by
                        // the listener.
                        if (SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo() != null) {
                            SetSleepTask task = new SetSleepTask();
                            task.setDeviceId(SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo().getDeviceId());
                            task.setCustomerMusicId(mSleepInfo.getCustomerMusicId());
                            task.setListener(new SetSleepListener() {

                                @Override
                                public void onSetSleepFinish(boolean result, int backCode, long id) {
                                    if (result) {
                                        mSleepInfo.setId(id);
                                        showState(Type.SLEEPSUCCESS);

                                    } else {
                                        showState(Type.SLEEPFAILURE);
                                    }
                                }
                            });
                            task.setSleepId(mSleepInfo.getId());
                            task.setSleepTimestamp(0);
                            task.setSleepTimeDuration(mSleepInfo.getSleepTimeDuration());
                            task.setBrightnessType(mSleepInfo.getBrightnessType());
                            task.setVolumeType(mSleepInfo.getVolumeType());
                            task.executeLongTask();
                            showState(Type.SLEEPSUCCESS);
                        }

                    }
                });
            } else if (i == 2) {
                // The lights row reuses the width measured in the wake-up row, so all three
                // right-hand columns match.
                LinearLayout lin = (LinearLayout) subView.findViewById(R.id.ll_ligts_group);
                LayoutParams params = lin.getLayoutParams();
                params.width = (int) defautRightWidth;
                lin.setLayoutParams(params);
            }

            // Runs once per row. Only the last pass, after the music views exist, actually updates
            // the controls.
            updateMusicLayout();
            mLLServer.addView(subView);

        }

        // Both lists start with their two placeholder entries before any music list result
        // arrives.
        reSetSleepMusicsList();
        reSetSleepWakeUpMusicList();

        // mTvLightCount is looked up here, before updateLightsCount or updateSceneIsEmptyInfo can
        // run, since both write to it without a null check.
        mTvLightCount = (TextView) view.findViewById(R.id.tv_light_count);
        int devicesCount = 0;
        if (mDevice != null) {

            if (mDevice.isZone()) {
                devicesCount = mDevice.getZoneDevices().size();
            } else {
                devicesCount = 1;
            }
        }
        String str = String.format(getString(R.string.info_lights_count), devicesCount);
        mTvLightCount.setText(str);

        mSceneItemRootView = (RelativeLayout) view.findViewById(R.id.rl_scene_item_root);
        // The page background comes from the scene itself.
        mSceneItemRootView.setBackground(mScene.getSceneBgDrawable());
        mLlLightsGroup = (LinearLayout) view.findViewById(R.id.ll_ligts_group);
        mTvIsEmpty = (TextView) view.findViewById(R.id.tv_isempty);
        mLlNoFoundLights = (LinearLayout) view.findViewById(R.id.ll_nofound_lights_group);
        mRlRefreshLights = (RelativeLayout) view.findViewById(R.id.rl_refresh_lights);
        mTvNoFoundLights = (TextView) view.findViewById(R.id.tv_nofoundlight);

        // Applies the same three states as updateSceneIsEmptyInfo, here on the views that were
        // just looked up.
        if (mScene.isEmptyScene()) {
            mTvLightCount.setVisibility(View.GONE);
            mLlLightsGroup.setVisibility(View.GONE);
            mTvNoFoundLights.setVisibility(View.GONE);
            mLlNoFoundLights.setVisibility(View.VISIBLE);
            mRlRefreshLights.setVisibility(View.VISIBLE);
            mTvIsEmpty.setVisibility(View.VISIBLE);
        } else {

            if (mDevice == null) {
                mTvLightCount.setVisibility(View.GONE);
                mLlLightsGroup.setVisibility(View.GONE);
                mLlNoFoundLights.setVisibility(View.GONE);
                mRlRefreshLights.setVisibility(View.GONE);
                mTvNoFoundLights.setVisibility(View.VISIBLE);
            } else {
                mTvLightCount.setVisibility(View.VISIBLE);
                mLlLightsGroup.setVisibility(View.VISIBLE);
                mLlNoFoundLights.setVisibility(View.GONE);
                mRlRefreshLights.setVisibility(View.GONE);
                mTvNoFoundLights.setVisibility(View.GONE);
            }
            mTvIsEmpty.setVisibility(View.GONE);
        }

        // Attaches here as well as in onResume and setUserVisibleHint, all under the same scene-id
        // key.
        mMediaController = SLMediaController.getInstance();
        try {
            if (mMediaController != null) {
                mMediaController.attachUi(mSceneId + "", this);
            }
        } catch (Exception e) {
            SLLog.e(TAG, "onCreateSubFragmentView" + e.toString());
            e.printStackTrace();
        }

        return view;

    }
    /**
     * The guide runs only when the stored "isSceneGuideLayoutShowed" flag is false and the
     * app-wide flag is not set. The app-wide flag is set before measuring starts, so other scene
     * pages created meanwhile do not start a second guide.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        boolean isSceneGuideLayoutShowed = SLSpUtils.getInstance().getBoolean("isSceneGuideLayoutShowed",false);
        if((!isSceneGuideLayoutShowed)&&(!SLPulseFlexApp.getInstance().IsShowGuideViewed())){
            SLPulseFlexApp.getInstance().setIsShowGuideViewed(true);
            getMusicGuideViewHeight();
        }
    }
    /**
     * 获取引导图中，声音框平常的y
     */
    private void getMusicGuideViewHeight() {
        // Two global-layout listeners each remove themselves after the first layout, record their
        // view's screen y and call showSceneGuideLayout. The guide is built only after both have
        // run, in whichever order they fire.
        ViewTreeObserver vtoVoiceView = mVoiceView.getViewTreeObserver();
        vtoVoiceView.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mVoiceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int location[] = new int[2] ;
                mVoiceView.getLocationOnScreen(location);
                mVoiceViewY = location[1] ;
                vtoVoiceViewFinish = true;
                showSceneGuideLayout();
            }
        });
        ViewTreeObserver vtoMusicView = mMusicServiceView.getViewTreeObserver();
        vtoMusicView.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                mMusicServiceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int location[] = new int[2];
                mMusicServiceView.getLocationOnScreen(location);
                mMusicViewY = location[1];
                vtoMusicViewFinish = true ;
                showSceneGuideLayout();
            }
        });
    }
    /**
     * 显示场景页引导图
     */
    private void showSceneGuideLayout() {
        // Returns without doing anything until both measurements are in. The music guide's height
        // is the vertical gap between the voice bar and the music panel, and it stays -1, meaning
        // untouched, if the voice bar was never measured.
        if(vtoMusicViewFinish&&vtoVoiceViewFinish){
            int musicGuideViewHeight = -1 ;
            SLLog.e("hxx0219", "mVoiceViewY= " + mVoiceViewY + ",  mMusicViewY= " + mMusicViewY);
            if(mVoiceViewY!=-1&&mMusicViewY!=-1){
                musicGuideViewHeight = Math.abs(mVoiceViewY - mMusicViewY);
            }
            final FrameLayout frameLayout = new FrameLayout(getActivity());
            // -1 is MATCH_PARENT and 48 is Gravity.TOP, so the overlay fills the screen from the
            // top.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(-1, -1, 48);
            // Black with alpha 0xB2 (178 of 255, about 70 percent) dims the page behind the guide.
            frameLayout.setBackgroundColor( Color.argb(0xB2, 0x00, 0x00, 0x00));
            frameLayout.setLayoutParams(frameLayoutParams);

            final View wakeupSleepGuideView = View.inflate(getActivity(), R.layout.layout_scene_guide_wakeup_sleep, null);
            final View lightsGuideView = View.inflate(getActivity(), R.layout.layout_scene_guide_lights, null);
            final View musicGuideView = View.inflate(getActivity(),R.layout.layout_scene_guide_music, null);
            final View pulltorefresh = View.inflate(getActivity(), R.layout.layout_scene_guide_pulltorefresh, null);
            frameLayout.addView(wakeupSleepGuideView);
            frameLayout.addView(lightsGuideView);
            frameLayout.addView(musicGuideView);
            frameLayout.addView(pulltorefresh);

            // The guide opens on the wake-up and sleep panel, and every other panel starts hidden.
            guideStep = 0;
            wakeupSleepGuideView.setVisibility(View.VISIBLE);
            lightsGuideView.setVisibility(View.GONE);
            musicGuideView.setVisibility(View.GONE);
            pulltorefresh.setVisibility(View.GONE);

            // Each tap advances guideStep: 0 shows music, 1 shows lights and 2 shows
            // pull-to-refresh. A tap at step 3 or 4 removes the overlay and clears the app-wide
            // flag.
            frameLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (guideStep) {
                        case 0:
                            // 去掉第一个蒙版，显示音乐控制的蒙版
                            wakeupSleepGuideView.setVisibility(View.GONE);
                            lightsGuideView.setVisibility(View.GONE);
                            pulltorefresh.setVisibility(View.GONE);
                            musicGuideView.setVisibility(View.VISIBLE);
                            guideStep = 1 ;
                            break;
                        case 1:
                            // 去掉第二个蒙版，显示灯光的蒙版
                            wakeupSleepGuideView.setVisibility(View.GONE);
                            lightsGuideView.setVisibility(View.VISIBLE);
                            musicGuideView.setVisibility(View.GONE);
                            pulltorefresh.setVisibility(View.GONE);
                            guideStep = 2 ;
                            break;
                        case 2:
                            // 去掉第三个蒙版，显示刷新的蒙版
                            wakeupSleepGuideView.setVisibility(View.GONE);
                            lightsGuideView.setVisibility(View.GONE);
                            musicGuideView.setVisibility(View.GONE);
                            pulltorefresh.setVisibility(View.VISIBLE);
                            guideStep = 3 ;
                            break;
                        case 3:
                            // 全部去掉
                            windowManager.removeView(frameLayout);
                            SLPulseFlexApp.getInstance().sceneGuideStepFinish();
                            SLPulseFlexApp.getInstance().setIsShowGuideViewed(false);
                            break;
                        case 4:
                            // 全部去掉
                            windowManager.removeView(frameLayout);
                            SLPulseFlexApp.getInstance().sceneGuideStepFinish();
                            SLPulseFlexApp.getInstance().setIsShowGuideViewed(false);
                            break;
                        default:

                            break;
                    }
                }
            });
            // windowManager is stored in a field because the click listener above uses it to
            // remove the overlay at the last step.
            windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            windowParams = new WindowManager.LayoutParams();
            windowParams.gravity = Gravity.TOP;
            windowParams.x = 0;
            windowParams.y = 0;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.format = PixelFormat.TRANSLUCENT;
            // The overlay is added straight to the window, so it covers the whole activity and not
            // only this fragment.
            windowManager.addView(frameLayout, windowParams);

            if(musicGuideViewHeight!=-1){
                View view = musicGuideView.findViewById(R.id.rl_lights);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The gap is converted to dp, reduced by 20 dp and converted back. For example, a
                // 600-pixel gap at density 2 is 300 dp, which becomes 280 dp and then 560 pixels.
                layoutParams.height = UIUtils.dip2px(UIUtils.px2dip(musicGuideViewHeight)-20);
                SLLog.e("hxx0219", "layoutParams.height= " + layoutParams.height + ">> dp:  " + 
                        (UIUtils.px2dip(musicGuideViewHeight)-20));
                view.setLayoutParams(layoutParams);
            }
            // The guide is marked as shown as soon as it is added, so it is not shown again on
            // later launches.
            SLSpUtils.getInstance().putBoolean("isSceneGuideLayoutShowed", true);
        }
    }
        
    /**
     * Download album art.
     */
    private void dowloadAlbumArt() {
        // A new track name resets the cover and clears mAlbumArtUrl, so the new track's art is
        // fetched even when its URL matches the old one. The name is then stored for the next
        // comparison.
        if (!TextUtils.isEmpty(mSmartDevice.getCurrentTrack().getName())) {
            if (!TextUtils.equals(mTrackName, mSmartDevice.getCurrentTrack().getName())) {
                mImgAlbumArt.setImageResource(R.drawable.default_music_cover);
                mAlbumArtUrl = "";
            }
            mTrackName = mSmartDevice.getCurrentTrack().getName();
        }

        // A track without an art URL shows the default cover and clears the stored URL.
        if (TextUtils.isEmpty(mSmartDevice.getCurrentTrack().getAlbumArt())) {
            SLLog.d("dowloadAlbumArt", "[dowloadAlbumArt] Music has a invalid url.");
            mImgAlbumArt.setImageResource(R.drawable.default_music_cover);
            mAlbumArtUrl = "";
        } else {

            // The same URL as the last request is not fetched again, so repeated refreshes of one
            // track cost a single request.
            if (TextUtils.equals(mAlbumArtUrl, mSmartDevice.getCurrentTrack().getAlbumArt())) {
                SLLog.d("dowloadAlbumArt", "[dowloadAlbumArt] mAlbumArtUrl equals mSmartDevice.getCurrentTrack().getAlbumArt()");
            } else {
                SLLog.i("dowloadAlbumArt", "Music Album url:" + mSmartDevice.getCurrentTrack().getAlbumArt());
                // The URL is stored before the request finishes, which keeps refreshes in the
                // meantime from sending duplicates.
                mAlbumArtUrl = mSmartDevice.getCurrentTrack().getAlbumArt();
                SLRequestHandler.getInstance().sendGetRequestForImage(mSmartDevice.getCurrentTrack().getAlbumArt(), 0, 0,
                        new ImageRequestCompletedCallback() {

                            @Override
                            public void onSuccess(Bitmap bitmap, String url) {
                                SLLog.d(TAG, "Music cover downloaded:" + url);
                                if (bitmap != null) {
                                    mImgAlbumArt.setImageBitmap(bitmap);
                                } else {
                                    SLLog.e("dowloadAlbumArt", "onSuccess. bitmap == null");
                                    mImgAlbumArt.setImageResource(R.drawable.default_music_cover);
                                    // Clearing the URL after a null bitmap or a failure lets the
                                    // next refresh try again.
                                    mAlbumArtUrl = "";
                                }
                            }

                            @Override
                            public void onFailure(VolleyError error) {
                                SLLog.e("dowloadAlbumArt", "onFailure.");
                                if (mSmartDevice != null && mSmartDevice.getCurrentTrack() != null
                                        && mSmartDevice.getCurrentTrack().getAlbumArt() != null) {
                                    SLLog.e("url", "Url:" + mSmartDevice.getCurrentTrack().getAlbumArt() + ",error:" + error);
                                }
                                mImgAlbumArt.setImageResource(R.drawable.default_music_cover);
                                mAlbumArtUrl = "";
                            }

                        });
            }
        }

    }

    /**
     * Performs the same reload as the pull-to-refresh handler.
     */
    private void refreshLights() {
        getCloudDeviceList();
        if (SLUpnpManager.getInstance().isUpNpServiceRunning()) {
            SLUpnpManager.getInstance().refreshUpnp();
        }
    }

    private void getCloudDeviceList() {
        // Without a network, a toast is shown and the refresh indicator is closed at once, because
        // no task will call onGetCloudDeviceFinish.
        if (NetManager.getInstance().isCurrentNetAvailable()) {
            SLGetCloudDeviceListTask task = new SLGetCloudDeviceListTask();
            task.setListener(this);
            task.executeLongTask();
        } else {
            SLLog.e(TAG, "没有可用网络");
            showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
            pull2RefreshView.refreshComplete();
        }
    }

    @Override
    public void onGetCloudDeviceFinish(boolean result, int backCode, ArrayList<SLCloudDevice> backCloudDevices) {
        // The refresh indicator is closed first, whatever the result.
        pull2RefreshView.refreshComplete();
        if (result) {
            if (backCloudDevices != null) {
                if (!backCloudDevices.isEmpty()) {
                    boolean isOnline = false;
                    for (SLCloudDevice device : backCloudDevices) {
                        // A device counts as online when its keep-alive value is 1. When none is
                        // online, the list is empty or the request failed, the offline icon is
                        // hidden. Otherwise it stays as the router check left it.
                        if (1 == device.getIsKeepAlive()) {
                            isOnline = true;
                            break;
                        }
                    }

                    if (!isOnline) {
                        mIvOffline.setVisibility(View.GONE);

                    }
                } else {
                    mIvOffline.setVisibility(View.GONE);
                }
            }
            // On success the returned list is stored, even when it is null. The scene info is then
            // set again from a new list holding the current entries.
            SLDeviceManager.getInstance().setCloudDevices(backCloudDevices);
            ArrayList<SLSceneInfo> scenesInfos = new ArrayList<SLSceneInfo>();
            scenesInfos.addAll(SLDeviceManager.getInstance().getScenesInfo());
            SLDeviceManager.getInstance().setScenesInfo(scenesInfos);

        } else {
            mIvOffline.setVisibility(View.GONE);
            SLLog.e(TAG, "getCloudDevices failed!!!!");
        }
    }

    /**
     * Toggles the dialog: it is shown when hidden and dismissed when showing. Callers must pair
     * the calls. emptySceneMacs opens it, and then either the failure branch or updateSceneList's
     * result closes it.
     */
    private void showOrHideLoadingDialog() {
        if (getActivity() == null) {
            return;
        }
        if (mLoadingProgressDialog == null) {
            mLoadingProgressDialog = new SLLoadingProgressDialog(getActivity());
        }
        if (mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
        } else {
            mLoadingProgressDialog.show();
            mLoadingProgressDialog.setMsg("");
        }
    }

    private boolean ishidden = false;

    @Override
    public void onClick(View v) {
        // Clicks are handled only while the page shows. The field starts false and
        // onHiddenChanged stores the last hidden flag.
        if(ishidden){
            SLLog.w(TAG, "onClick isHidden = "+ishidden);
            return;
        }
        // Dispatches on the clicked view's id. The four service rows are matched by their layout
        // root ids, and the music controls by their own ids.
        switch (v.getId()) {

            case R.id.iv_btn_sendVoice:
                // The message list opens only for a non-empty scene whose device has a cloud
                // device. A non-empty scene without one gets a toast, and an empty scene does
                // nothing.
                if (!mScene.isEmptyScene() && mDevice != null) {
                    if (mDevice.getCloudDevice() != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), SLGetMessageListActivity.class);
                        intent.putExtra("mSceneId", mSceneId);
                        startActivity(intent);
                        break;
                    }
                }

                if (!mScene.isEmptyScene())
                    UIUtils.showToastSafe(R.string.no_cloud_device, 0);
                break;
            case R.id.layout_lights_server_root:
                // A non-empty scene whose device was not found offers to clear its MAC list. An
                // empty scene with no free devices opens device configuration. Every other case
                // opens the lights page.
                if (!mScene.isEmptyScene() && mScene.getDevice() == null) {
                    showEmptySceneMacsDialog();
                } else {
                    if (mScene.isEmptyScene() && SLDeviceManager.getInstance().getFreeDevices().size() == 0) {
                        Intent intent = new Intent(getActivity(), SLConfigureDeviceChoseUnconfigedDeviceActivity2.class);
                        intent.putExtra("SCENE", mScene.getId());
                        intent.putExtra("SCENEID", mScene.getId());
                        intent.putExtra("high_than_android6", true);
                        startActivity(intent);
                    } else {
                        jumpActivity(SLLightsServerActivity.class);
                    }
                }

                break;
            case R.id.iv_music_covers:
                // The device is looked up again when missing. If there is still none, a toast is
                // shown and a UPnP rescan is requested instead of opening the browser.
                if (mSmartDevice == null) {
                    SLLog.e(TAG, "mSmartDevice iv_music_covers 赋值");
                    mSmartDevice = getMediaSmartDevice();
                }
                if (mSmartDevice == null) {
                    SLCommonUtility.showToast(R.string.prompt_no_music_device);
                    SLUpnpManager.getInstance().refreshUpnp();
                    return;
                }
                Intent browseIntent = new Intent(getActivity(), SLMediaBrowseActivity.class);
                browseIntent.putExtra("device_uuid", mSmartDevice.getUuid());
                getActivity().startActivity(browseIntent);
                break;

            case R.id.iv_play_mode:
                if (mSmartDevice == null) {
                    SLLog.i(TAG, "mSmartDevice = null");
                    return;
                } else {
                    // In PLAYLIST_REPEAT the device's own mode is changed first, and then the mode
                    // command goes out through the callbacks, if they are set.
                    if (PlayMode.PLAYLIST_REPEAT == mSmartDevice.getPlayMode()) {
                        mSmartDevice.changePlayMode();
                    }
                    if (null != mCallbacks) {
                        mCallbacks.sendChangeModeCommand(mSmartDevice);
                    }
                }
                break;
            case R.id.iv_previous_track:
                if (mSmartDevice != null) {
                    if (null != mCallbacks) {
                        mCallbacks.sendPreviousCommand(mSmartDevice);
                    }
                    // A pending seek is dropped, so progress updates resume for the previous
                    // track.
                    mSeekPositon = SEEK_IDLE_POSITION;
                } else {
                    SLLog.i(TAG, "mSmartDevice = null");
                    return;
                }
                break;
            case R.id.iv_play_pause:
                if (mSmartDevice != null) {
                    // Play/pause goes to the device directly and not through mCallbacks.
                    mSmartDevice.sendPlayPauseCommand();
                } else {
                    SLLog.i(TAG, "mSmartDevice = null");
                    return;
                }
                break;
            case R.id.iv_next_track:
                if (mSmartDevice != null) {
                    if (null != mCallbacks) {
                        mCallbacks.sendNextCommand(mSmartDevice);
                    }
                } else {
                    SLLog.i(TAG, "mSmartDevice = null");
                    return;
                }
                break;

            case R.id.layout_sleep_server_root:
                // The sleep and wake-up rows follow the same rules: an empty scene does nothing, a
                // scene without a device or cloud device gets a toast, and otherwise the settings
                // page opens with the current info. The page is started from the parent fragment,
                // so this fragment must be nested.
                if (mScene.isEmptyScene()) {

                } else if (mDevice == null || mDevice.getCloudDevice() == null) {
                    if (!mScene.isEmptyScene())
                        UIUtils.showToastSafe(R.string.no_cloud_device, 0);
                    break;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SLSleepActivity.class);
                    intent.putExtra("mSceneId", mSceneId);
                    intent.putExtra("mSleepInfo", mSleepInfo);
                    getParentFragment().startActivityForResult(intent, SLEEPREQUESTCODE);
                }

                break;
            case R.id.layout_wakeup_server_root:
                if (mScene.isEmptyScene()) {

                } else if (mDevice == null || mDevice.getCloudDevice() == null) {
                    if (!mScene.isEmptyScene())
                        UIUtils.showToastSafe(R.string.no_cloud_device, 0);
                    break;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SLWakeUpActivity.class);
                    intent.putExtra("mSceneId", mSceneId);
                    intent.putExtra("mWakeUpInfo", mWakeUpInfo);
                    getParentFragment().startActivityForResult(intent, WAKEUPREQUESTCODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The positive button clears the scene's MAC list, and the negative button only closes the
     * dialog.
     */
    private void showEmptySceneMacsDialog() {
        new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.dialog_btn_emptyscene, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        emptySceneMacs();
                    }
                }).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setTitle(R.string.dialog_title_noflexfound).setMessage(R.string.dialog_noflexfound_message).create().show();
    }

    /**
     * Sends an empty MAC list for this scene. On success the scene list is reloaded while the
     * loading dialog stays up. On failure the dialog is closed here. Without a network only a
     * toast is shown, and no dialog is opened.
     */
    private void emptySceneMacs() {
        if (NetManager.getInstance().isCurrentNetAvailable()) {
            showOrHideLoadingDialog();
            String sceneId = mSceneId + "";
            SLUpdateSceneMacsTask task = new SLUpdateSceneMacsTask();
            task.setSceneId(sceneId);
            task.setMacList("");
            task.setListener(new SLUpdateSceneMacsTask.UpdateSceneMacsFinish() {
                @Override
                public void onUpdateSceneMacsFinish(boolean result, int backCode) {
                    if (result) {
                        updateSceneList();
                    } else {
                        showOrHideLoadingDialog();
                    }
                }
            });
            task.executeLongTask();
        } else {
            showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The loading dialog opened by emptySceneMacs is closed on any result. The new scene list is
     * stored only on success.
     */
    private void updateSceneList() {
        SLGetSceneListTask task = new SLGetSceneListTask();
        task.setListener(new GetSceneListListener() {
            @Override
            public void onGetSceneList(boolean result, int backCode, ArrayList<SLSceneInfo> sceneList) {
                showOrHideLoadingDialog();
                if (result) {
                    SLDeviceManager.getInstance().setScenesInfo(sceneList);
                }
            }
        });
        task.executeLongTask();
    }

    /**
     * The scene id is passed under both "SCENE" and "SCENEID".
     */
    private void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra("SCENE", mScene.getId());
        intent.putExtra("SCENEID", mScene.getId());
        startActivity(intent);

    }

    /**
     * Resolves the scene's local device, replacing a zone with its master device. Returns null
     * when the scene has no device or no local device, and does not touch any notifier
     * registration.
     */
    private SLSmartDevice getMediaSmartDevice() {
        SLSmartDevice dev = null;
        if (mScene.getDevice() != null) {
            dev = mScene.getDevice().getLocalDevice();
            if (dev != null) {
                if (dev instanceof SLZone) {
                    dev = ((SLZone) dev).getMasterSmartDevice();
                }
            }
        }
        return dev;
    }

    private void jumpMusicActivity() {

        SLLog.e(TAG, "Current screenId : " + mSmartDevice.getScreenId());
        // Screen ids "89", "100", "0" or none open SLMusicActivity with open_type 1. Every other
        // id goes to jumpToMediaScreen. mSmartDevice must be set.
        if ("89".equals(mSmartDevice.getScreenId())
                || mSmartDevice.getScreenId() == null || "100".equals(mSmartDevice.getScreenId())
                || "0".equals(mSmartDevice.getScreenId())) {
            Intent intent = new Intent(getActivity(), SLMusicActivity.class);
            intent.putExtra("device_uuid", mSmartDevice.getUuid());
            intent.putExtra("open_type", 1);
            getActivity().startActivity(intent);
        } else {
            jumpToMediaScreen(getActivity(), mSmartDevice);
        }
    }

    /**
     * Returns true when an activity was started. "89" starts nothing and "102.1" opens the music
     * page. "102.2" opens the music page when the device title contains the phone's uuid or equals
     * the device name. Any other id that parses to a number above 102.1 opens the list page, so
     * "102.3", or "102.2" with a different title, reaches the list. An id that does not parse
     * makes Float.valueOf throw.
     */
    public static boolean jumpToMediaScreen(Context context, SLSmartDevice device) {
        boolean handled = false;
        SLLog.d(TAG, "Current device mac = " + device.getMacAddress() + ", Screen id = " + device.getScreenId());
        SLLog.d(TAG, "Phone uuid = " + SLCommonUtility.getDeviceUuid(SLPulseFlexApp.getInstance()) + ", Device title = "
                + device.getTitle());
        if ("89".equals(device.getScreenId())) {
            // no media screen is opened for this screen id
        } else if ("102.1".equals(device.getScreenId())) {
            SLLog.d(TAG, "Enter deezer music service.");
            Intent intent = new Intent(context, SLMusicActivity.class);
            intent.putExtra("device_uuid", device.getUuid());
            context.startActivity(intent);
            handled = true;
        } else if ("102.1".equals(device.getScreenId())) {
            SLLog.d(TAG, "Enter network music service.");
            Intent intent = new Intent(context, SLMusicActivity.class);
            intent.putExtra("device_uuid", device.getUuid());
            context.startActivity(intent);
            handled = true;
        } else if ("102.2".equals(device.getScreenId()) && device.getTitle() != null
                && (device.getTitle().contains(SLCommonUtility.getDeviceUuid(SLPulseFlexApp.getInstance()))
                || (device.getTitle().equals(device.getName())))) {
            // The title check compares against this phone's uuid, so only a device that names this
            // phone, or one whose title equals its own name, counts for this branch.
            SLLog.d(TAG, "Enter local music service.");
            Intent intent = new Intent(context, SLMusicActivity.class);
            intent.putExtra("device_uuid", device.getUuid());
            context.startActivity(intent);
            handled = true;
        } else if (Float.valueOf(device.getScreenId()) > 102.1) {
            SLLog.d(TAG, "Enter music list screen");
            Intent intent = new Intent(context, SLMusicListActivity.class);
            intent.putExtra("device_uuid", device.getUuid());
            context.startActivity(intent);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onSceneInfoUpdate() {
        refreshViewSafe();
    }

    @Override
    public void onGetWakeUpListFinish(boolean result, int backCode, WakeUpInfo info) {
        mWakeUpInfo = info;
        // The info is stored even when null or when the request failed. A missing or switched-off
        // alarm shows "--:--".
        if (info == null || info.getOnoff() != 1) {
            mWakeUpTimeTv.setText("--:--");
        } else {
            // Repeat "0" is shown from the start timestamp as hour and zero-padded minute, so 7:05
            // shows as "7:05". Other repeat values show the stored start time text. getRepeat must
            // not be null.
            if (info.getRepeat().equals("0")) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(info.getStartTimestamp());
                mWakeUpTimeTv.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE)));
            } else {
                mWakeUpTimeTv.setText(info.getStartTime());
            }
        }
        SLLog.e("hxxhttp", "onGetWakeUpListFinish");
        // Loads the type 1 music list, whose result sets the wake-up icon in
        // onGetCustomerMusicListFinish.
        GetCustomerMusicListTask mGetCustomerMusicListTask = new GetCustomerMusicListTask();
        mGetCustomerMusicListTask.setListener(this);
        mGetCustomerMusicListTask.setType(1);
        mGetCustomerMusicListTask.executeLongTask();
    }

    @Override
    public void onGetSleepListFinish(boolean result, int backCode, SleepInfo info) {
        mSleepInfo = info;
        // A missing setting or a duration of 0 shows "--". Otherwise the duration number is shown
        // as it is, so 30 shows as "30". The type 2 list request that follows sets the sleep icon.
        if (info == null || mSleepInfo.getSleepTimeDuration() == 0) {
            mSleepTimeTv.setText("--");
        } else {
            mSleepTimeTv.setText(mSleepInfo.getSleepTimeDuration() + "");
        }
        SLLog.e("hxxhttp", "onGetSleepListFinish");
        GetCustomerMusicListTask mGetCustomerMusicListTask = new GetCustomerMusicListTask();
        mGetCustomerMusicListTask.setListener(this);
        mGetCustomerMusicListTask.setType(2);
        mGetCustomerMusicListTask.executeLongTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        SLLog.e("onActivityResult", TAG);
        // Acts only when the scene has cloud device info and the intent carries this page's
        // mSceneId and a "requestCode" extra. The super call also sits inside the cloud-device
        // check, so it is skipped for scenes without one.
        if (SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo() != null) {
            if (intent != null && intent.hasExtra("mSceneId")) {
                if (mSceneId == intent.getExtras().getLong("mSceneId") && intent.hasExtra("requestCode")) {
                    if (intent.getExtras().getInt("requestCode") == WAKEUPREQUESTCODE) {

                        // An "isStart" extra shows the loading bar. A "result" extra then carries
                        // the final info and decides between success and failure.
                        if (intent.hasExtra("isStart")) {
                            showState(Type.WAKEUPLOADING);
                        }
                        if (intent.hasExtra("result")) {
                            WakeUpInfo info = (WakeUpInfo) intent.getExtras().get("mWakeUpInfo");
                            mWakeUpInfo = info;
                            if (intent.getExtras().getBoolean("result")) {
                                // On success mWakeUpInfo must be non-null, because it is read
                                // without a check. The time text follows the same rules as
                                // onGetWakeUpListFinish.
                                if (mWakeUpInfo.getOnoff() == 1) {
                                    if (info.getRepeat().equals("0")) {
                                        Calendar calendar = Calendar.getInstance();
                                        calendar.setTimeInMillis(info.getStartTimestamp());
                                        mWakeUpTimeTv.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":"
                                                + String.format("%02d", calendar.get(Calendar.MINUTE)));
                                    } else {
                                        mWakeUpTimeTv.setText(info.getStartTime());
                                    }
                                } else {
                                    mWakeUpTimeTv.setText("--:--");
                                }
                                showState(Type.WAKEUPSUCCESS);
                            } else {
                                showState(Type.WAKEUPFAILURE);
                            }

                            // The wake-up music list is reloaded, whatever the result, whenever
                            // info came back, so the icon matches the returned setting.
                            if (mWakeUpInfo != null) {
                                SLLog.e("hxxhttp", "receiver mWakeUpInfo");
                                GetCustomerMusicListTask mGetCustomerMusicListTask = new GetCustomerMusicListTask();
                                mGetCustomerMusicListTask.setListener(this);
                                mGetCustomerMusicListTask.setType(1);
                                mGetCustomerMusicListTask.executeLongTask();
                            }
                        }

                    } else {

                        // Every non-wake-up code lands here. The sleep text follows the rules of
                        // onGetSleepListFinish, and the "result" extra picks the row state.
                        if (intent.hasExtra("mSleepInfo")) {
                            SleepInfo info = (SleepInfo) intent.getExtras().get("mSleepInfo");
                            mSleepInfo = info;
                            if (info == null || mSleepInfo.getSleepTimeDuration() == 0) {
                                mSleepTimeTv.setText("--");
                            } else {
                                mSleepTimeTv.setText(mSleepInfo.getSleepTimeDuration() + "");
                            }
                            if (intent.getExtras().getBoolean("result")) {
                                showState(Type.SLEEPSUCCESS);
                            } else {
                                showState(Type.SLEEPFAILURE);
                            }
                            if (mSleepInfo != null) {
                                SLLog.e("hxxhttp", "receiver mSleepInfo");
                                GetCustomerMusicListTask mGetCustomerMusicListTask = new GetCustomerMusicListTask();
                                mGetCustomerMusicListTask.setListener(this);
                                mGetCustomerMusicListTask.setType(2);
                                mGetCustomerMusicListTask.executeLongTask();
                            }
                        }

                    }

                }
            }

            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    enum Type {
        WAKEUPSUCCESS, WAKEUPFAILURE, WAKEUPLOADING, SLEEPSUCCESS, SLEEPFAILURE, SLEEPLOADING
    }

    /**
     * The wake-up row has three states, and a bar is shown only while loading. The sleep row only
     * switches between its success and failure views. SLEEPLOADING reaches the default branch and
     * changes nothing.
     */
    public void showState(Type type) {
        switch (type) {
            case WAKEUPSUCCESS:
                mWakeUpBar.setVisibility(View.GONE);
                mWakeUpSuccessView.setVisibility(View.VISIBLE);
                mWakeUpFailureView.setVisibility(View.GONE);
                break;
            case WAKEUPFAILURE:
                mWakeUpBar.setVisibility(View.GONE);
                mWakeUpSuccessView.setVisibility(View.GONE);
                mWakeUpFailureView.setVisibility(View.VISIBLE);
                break;
            case WAKEUPLOADING:
                mWakeUpBar.setVisibility(View.VISIBLE);
                mWakeUpSuccessView.setVisibility(View.GONE);
                mWakeUpFailureView.setVisibility(View.GONE);
                break;
            case SLEEPFAILURE:
                mSleepFailureView.setVisibility(View.VISIBLE);
                mSleepSuccessView.setVisibility(View.GONE);

                break;
            case SLEEPSUCCESS:
                mSleepSuccessView.setVisibility(View.VISIBLE);
                mSleepFailureView.setVisibility(View.GONE);
                break;
            default:
                break;

        }

    }

    /**
     * Unlike showOrHideLoadingDialog, this sets the dialog to the requested state and does nothing
     * when it is already there. Both methods share the one mLoadingProgressDialog.
     */
    @Override
    public void showLoadingProgress(boolean visible) {
        if (getActivity() == null)
            return;

        if (mLoadingProgressDialog == null) {
            mLoadingProgressDialog = new SLLoadingProgressDialog(getActivity());
        }

        if (visible == true) {
            if (!mLoadingProgressDialog.isShowing()) {
                mLoadingProgressDialog.show();
                mLoadingProgressDialog.setMsg("");
            }

        } else {
            if (mLoadingProgressDialog.isShowing()) {
                mLoadingProgressDialog.dismiss();
            }
        }
    }

    /**
     * 当前Fragment是否在前台显示
     */
    private boolean isForegroundUi;

    /**
     * True from onResume until onPause.
     */
    @Override
    public boolean isForegroundUi() {
        return isForegroundUi;
    }

    /**
     * Set by setUserVisibleHint, and read by the error dialog and toast methods, which do nothing
     * while it is false.
     */
    private boolean isVisibleToUser = false;

    @Override
    public void showErrorDialog(String deviceId, long delayMillis) {
        if (mSmartDevice != null) {
            // The error is shown only for this page's device, and only while the page is visible
            // to the user. The dialog is scheduled after delayMillis, so dismissErrorDialog can
            // cancel it before it appears.
            if ((mSmartDevice != null) && !TextUtils.equals(mSmartDevice.getUuid(), deviceId)) {

                SLLog.e(TAG, "mSmartDevice.getUuid()!=deviceId");
            } else {
                if (isVisibleToUser) {
                    UIUtils.runInMainThread(ErrorRunnable, delayMillis);
                }
            }
        }
    }

    @Override
    public void showErrorToast(String deviceId, String errorMSG) {
        if (mSmartDevice != null) {
            if ((mSmartDevice != null) && !TextUtils.equals(mSmartDevice.getUuid(), deviceId)) {
                SLLog.e(TAG, "mSmartDevice.getUuid()!=deviceId");
            } else {
                if (isVisibleToUser) {
                    UIUtils.runInMainThread(new ErrorToastRunnable().setErrorMessage(errorMSG));
                }
            }
        }
    }

    private class ErrorToastRunnable implements Runnable {
        private String errorMsg;

        /**
         * Returns this, so the message can be set within the expression that hands the runnable to
         * runInMainThread.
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

    @Override
    public void dismissErrorDialog(String deviceId) {
        // Only removes a dialog that has not yet run. A dialog already showing stays open, and
        // deviceId is not used.
        UIUtils.removeCallbacks(ErrorRunnable);
    }

    private MediaUiCallbacks mCallbacks;
    private String mTrackName = "";
    private Runnable ErrorRunnable = new Runnable() {
        @Override
        public void run() {
            // The dialog is built once and kept. Later runs only show it again when it is not
            // already showing.
            if (mErrorAlertDialog == null) {
                mErrorAlertDialog = new AlertDialog.Builder(getActivity())
                        .setPositiveButton(R.string.dialog_error_occurred_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        }).setMessage(R.string.dialog_error_occurred_message).setTitle(R.string.dialog_error_occurred_title).create();
                mErrorAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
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
    private AlertDialog mErrorAlertDialog;

    /**
     * mCallbacks carries the seek, mode, previous and next commands. While it is null, those
     * buttons send nothing.
     */
    @Override
    public void setCallbacks(MediaUiCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Used by updateMediaInfo. Unlike the no-argument version, it keeps no URL state and checks
     * mImgAlbumArt for null before drawing.
     */
    private void dowloadAlbumArt(String albumUrl) {
        SLRequestHandler.getInstance().sendGetRequestForImage(albumUrl, 0, 0, new ImageRequestCompletedCallback() {

            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                SLLog.d("SLMediaController", "dowloadAlbumArt Music cover downloaded onSuccess22222222:" + url);
                if (mImgAlbumArt != null) {
                    if (bitmap != null) {
                        mImgAlbumArt.setImageBitmap(bitmap);
                    } else {
                        SLLog.e("SLMediaController", "dowloadAlbumArt onSuccess. bitmap == null");
                        mImgAlbumArt.setImageResource(R.drawable.default_music_cover);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                SLLog.d("SLMediaController", "dowloadAlbumArt onFailure222222.");
                if (mImgAlbumArt != null) {
                    mImgAlbumArt.setImageResource(R.drawable.default_music_cover);
                }
            }

        });
    }

    @Override
    public void updateMediaInfo(String deviceId, String mediaName, String artist, String albumUrl, String duration) {
        if (mSmartDevice != null) {
            // Updates for other devices are dropped. Deezer sources are also ignored here, since
            // their panel is drawn through refreshPlayState.
            if (!TextUtils.equals(mSmartDevice.getUuid(), deviceId)) {
                SLLog.e(TAG, "mSmartDevice.getUuid()!=deviceId,MACADDRESS=" + mSmartDevice.getMacAddress());
                return;
            }
            SLLog.v("SLMediaController", "SLSceneItemFragment..updateMediaInfo-> deviceId= " + deviceId + ", mediaName=  " + mediaName
                    + ", artist= " + artist + ", albumUrl=  " + albumUrl + ", duration= " + duration + ", pareseDuratin= "
                    + mSmartDevice.getCurrentMediaInfo().parsedDuration);
            if (mSmartDevice.isBrowseDeezerSource()) {
                return;
            }
            if (mSeekBar != null) {
                // A duration of "-1" shows the total from the device found by uuid, or the
                // placeholder when that track has no positive duration.
                if ("-1".equals(duration)) {

                    SLSmartDevice device = getSmartDevice(deviceId);
                    if (device != null && device.getCurrentTrack() != null && device.getCurrentTrack().getTotalDuration() > 0) {
                        mTotalTime.setText(StringUtils.stringForTime(device.getCurrentTrack().getTotalDuration()));
                        SLLog.e(TAG, "更新总进度 1822======" + StringUtils.stringForTime(device.getCurrentTrack().getTotalDuration()));
                    } else {
                        mTotalTime.setText(getStrText(R.string.mudic_time_none));
                    }
                } else {
                    // A duration that does not parse is logged and counts as 0. The larger of it
                    // and the device's parsed duration is used. For example, "215" with a parsed
                    // duration of 0 gives a maximum of 215 and a label formatted from 215000.
                    int tempDuration = 0;
                    if (!TextUtils.isEmpty(duration)) {
                        try {
                            tempDuration = Integer.parseInt(duration);
                        } catch (Exception e) {
                            SLLog.e(TAG, e.toString());
                            e.printStackTrace();
                        }
                    }
                    int temp = Math.max(mSmartDevice.getCurrentMediaInfo().parsedDuration, tempDuration);
                    SLLog.e(TAG, "mSeekBar.setMax 1800================" + temp);
                    mSeekBar.setMax(temp);

                    mTotalTime.setText(StringUtils.stringForTime(temp * 1000));
                }
            }
            if (mTvSongName != null && !TextUtils.isEmpty(mediaName)) {
                mTvSongName.setText(mediaName);
            } else if (mTvSongName != null) {
                mTvSongName.setText("--");
            }
            if (mTvSongArtist != null && !TextUtils.isEmpty(artist)) {
                mTvSongArtist.setText(artist);
            } else if (mTvSongArtist != null) {
                mTvSongArtist.setText("----");
            }
            // The cover is reset and fetched again only when the URL changes, so repeated updates
            // for one track do not reload the art.
            if (!TextUtils.equals(mOldAlbumUrl, albumUrl)) {
                mOldAlbumUrl = albumUrl;
                mImgAlbumArt.setImageResource(R.drawable.default_music_cover);
                dowloadAlbumArt(albumUrl);
            }
        }
    }

    @Override
    public void updatePosition(String deviceId, int positionInSecond, int trackDuration) {
        if (mSmartDevice != null) {
            // The same device and Deezer filters as updateMediaInfo apply here.
            if (!TextUtils.equals(mSmartDevice.getUuid(), deviceId)) {
                SLLog.e(TAG, "mSmartDevice.getUuid()!=deviceId");
                return;
            }
            if (mSmartDevice.isBrowseDeezerSource()) {
                return;
            }
            // With no song name shown yet, the controller is asked for the playing info, which
            // arrives later through updateMediaInfo.
            if (mTvSongName != null && ("".equals(mTvSongName.getText()) || "--".equals(mTvSongName.getText()))) {
                mMediaController.doGetPlayingInfos(deviceId);
            }
            if (mSeekBar != null) {
                // Position -1 resets the label to the placeholder and the bar to 0.
                if (-1 == positionInSecond) {
                    mCurrentTime.setText(getStrText(R.string.mudic_time_none));
                    mSeekBar.setProgress(0);
                } else {
                    // Both values are in seconds and are used as they are for the bar. The labels
                    // multiply them by 1000, so position 75 with duration 215 formats 75000 and
                    // 215000.
                    mSeekBar.setMax(trackDuration);
                    mSeekBar.setProgress(positionInSecond);
                    SLLog.e(TAG, "更新进度 mSeekBar.setProgress，1843==" + positionInSecond);
                    SLLog.e(TAG, "mSeekBar.setMax 1849================" + trackDuration);
                    mCurrentTime.setText(StringUtils.stringForTime(positionInSecond * 1000));
                    mTotalTime.setText(StringUtils.stringForTime(trackDuration * 1000));
                    SLLog.e(TAG, "更新总进度 StringUtils.stringForTime(trackDuration)，1889==" + trackDuration);
                }

            }
        }
    }
    @Override
    public void updatePlayState(String deviceId, String state) {
        if (mSmartDevice != null) {
            // After the device and Deezer filters, the state is only logged and no view changes.
            if (!TextUtils.equals(mSmartDevice.getUuid(), deviceId)) {
                return;
            }
            if (mSmartDevice.isBrowseDeezerSource()) {
                return;
            }
            SLLog.v("SLMediaController", "SLSceneItemFragment..updatePlayState-> deviceId= " + deviceId + ", state= " + state);
        }
    }

    @Override
    public void updatePlayMode(String deviceId, String mode) {
        if (mSmartDevice != null) {
            if (!TextUtils.equals(mSmartDevice.getUuid(), deviceId)) {
                SLLog.e(TAG, "mSmartDevice.getUuid()!=deviceId");
                return;
            }
            if (mSmartDevice.isBrowseDeezerSource()) {
                return;
            }
            SLLog.v("SLMediaController", "SLSceneItemFragment..updatePlayMode-> deviceId= " + deviceId + ", mode= " + mode);
            if (mIvPlayMode == null) {
                return;
            }
            // The icon is read from the device's current mode, and the mode string is only logged.
            // Modes outside these four leave the icon unchanged.
            switch (mSmartDevice.getCurrentMeidaPlayMode()) {
                case SHUFFLE_ALL:
                    mIvPlayMode.setImageResource(R.drawable.music_controler_shuffle_selector);
                    break;
                case REPEAT_ONE:
                    mIvPlayMode.setImageResource(R.drawable.music_controler_single_repeat_selector);
                    break;
                case REPEAT_ALL:
                    mIvPlayMode.setImageResource(R.drawable.music_controler_list_repeat_selector);
                    break;
                case SEQUENTIAL:
                    mIvPlayMode.setImageResource(R.drawable.music_controler_sequential_selector);
                    break;
            }
        }
    }

    @Override
    public void onGetCustomerMusicListFinish(boolean result, int backCode, ArrayList<SleepWakeUpMusic> musics, int musicType) {
        // Only the list matching musicType is reset to its two placeholders. Each returned entry
        // is then added to the list of its own type.
        if (1 == musicType) {
            reSetSleepWakeUpMusicList();
        } else if (2 == musicType) {
            reSetSleepMusicsList();
        }
        int position = -1;
        int type = 1;
        if (musics != null && !musics.isEmpty()) {

            for (int i = 0; i < musics.size(); i++) {
                SleepWakeUpMusic sleepWakeUpMusic = musics.get(i);
                type = musics.get(i).getType();

                // Each entry's icon is looked up by its URL before the entry is stored.
                int iconResourceId = SLTools.compareWakeupOrSleepMusicIconResourceId(sleepWakeUpMusic.getUrl());
                sleepWakeUpMusic.setImageId(iconResourceId);

                if (type == 1) {
                    mSleepWakeUpMusics.add(sleepWakeUpMusic);
                    if (mWakeUpInfo != null) {
                        if (musics.get(i).getId() == mWakeUpInfo.getCustomerMusicId()) {
                            // Adding 2 skips the two placeholder entries at the front of each
                            // list. For example, a matching music at index 1 becomes position 3,
                            // which in an all-wake-up result is that same entry.
                            position = i + 2;
                        }
                    }
                } else if (type == 2) {
                    mSleepMusics.add(sleepWakeUpMusic);
                    if (mSleepInfo != null) {
                        if (musics.get(i).getId() == mSleepInfo.getCustomerMusicId()) {
                            position = i + 2;
                        }
                    }
                }
            }

            // type holds the type of the last entry, and it decides which row icon changes. An
            // icon id of 0 falls back to custom_music. A null or empty result leaves both icons as
            // they were.
            if (type == 1) {
                if (position != -1) {
                    mWakeUpIconIv.setImageResource(
                            mSleepWakeUpMusics.get(position).getImageId() == 0 ? R.drawable.custom_music : mSleepWakeUpMusics
                                    .get(position).getImageId());
                }

            } else if (type == 2) {
                if (position != -1) {
                    mSleepIconTv.setImageResource(mSleepMusics.get(position).getImageId() == 0 ? R.drawable.custom_music : mSleepMusics
                            .get(position).getImageId());
                }

            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is stored before the super call, so the error methods already see the new
        // visibility.
        this.isVisibleToUser = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (mMediaController != null) {
                    // Becoming visible attaches this UI, fetches the wake-up and sleep settings
                    // for the scene's cloud device and repeats the router check. Any exception on
                    // this path is only logged.
                    mMediaController.attachUi(mSceneId + "", this);
                }
                // load wake up and sleep settings
                if (SLDeviceManager.getInstance().getScene(mSceneId) != null
                        && SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo() != null) {
                    GetWakeUpListTask task = new GetWakeUpListTask();
                    task.setDeviceId(SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo().getDeviceId());
                    task.setListener(this);
                    task.executeLongTask();

                    GetSleepListTask sleepTask = new GetSleepListTask();
                    sleepTask.setDeviceId(SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo().getDeviceId());
                    sleepTask.setListener(this);
                    sleepTask.executeLongTask();
                }
                switchedWifi(null, null);

            } catch (Exception e) {
                SLLog.e(TAG, "setUserVisibleHint:" + e.toString());
            }

        }
    }

    public void switchedWifi(String ssid, String bssid) {
        // Both parameters are ignored. This runs the same router lookup as onResume, so the
        // offline icon follows the device's current network.
        if (mScene != null && mScene.getCloudDeviceInfo() != null) {
            SLGetDeviceRouterTask slGetDeviceRouterTask = new SLGetDeviceRouterTask();
            slGetDeviceRouterTask.setDeviceUUID(mScene.getCloudDeviceInfo().getUuid());
            slGetDeviceRouterTask.setListener(this);
            slGetDeviceRouterTask.executeShortTask();
        }

    }

    private void showAlertDialog(String message) {
        // The positive button opens the system Wi-Fi settings, asking for the button bar through
        // the "extra_prefs_show_button_bar" extra. The negative button only closes the alert. Each
        // call builds a new dialog and replaces the stored one.
        mAlertDialog = new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.scene_error_alert_setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        intent.putExtra("extra_prefs_show_button_bar", true);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.scene_error_alert_ignor, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setMessage(message).setTitle(R.string.scene_error_alert_Title).create();
        mAlertDialog.show();
    }

    private SLSmartDevice getSmartDevice(String uuid) {
        // Looks in the device controller first and then falls back to the master of a zone with
        // that uuid. A device found directly that has no music switch listener gets the
        // SLMediaController instance as its listener.
        SLSmartDevice smartDevice = SLSmartDeviceController.getInstance().getSmartDevice(uuid);
        if (smartDevice == null) {
            smartDevice = SLZoneController.getInstance().getZoneMasterSmartDevice(uuid);
        } else {
            if (smartDevice.getOnMusicSwitchListener() == null) {
                smartDevice.setMusicSwitchListener(SLMediaController.getInstance());
            }
        }
        return smartDevice;
    }

    /**
     * This handles the "com.galnetia.pulseflex.wakeup" broadcast with the same rules as
     * onActivityResult, so results also arrive while the wake-up or sleep pages are still running.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Registered in onResume and unregistered in onPause. Unlike onActivityResult, it does not
         * check the intent for null and makes no super call.
         */
        public MyBroadcastReceiver() {

        }

        /**
         * Shadows the outer TAG, so the logs in onReceive use "MyBroadcastReceiver".
         */
        public static final String TAG = "MyBroadcastReceiver";

        @Override
        public void onReceive(Context arg0, Intent intent) {
            SLLog.e("onActivityResult", TAG);
            // The scene must still exist in SLDeviceManager, because its cloud device info is read
            // without a check.
            if (SLDeviceManager.getInstance().getScene(mSceneId).getCloudDeviceInfo() != null) {
                if (intent.hasExtra("mSceneId")) {
                    if (mSceneId == intent.getExtras().getLong("mSceneId") && intent.hasExtra("requestCode")) {
                        if (intent.getExtras().getInt("requestCode") == WAKEUPREQUESTCODE) {

                            if (intent.hasExtra("isStart")) {
                                showState(Type.WAKEUPLOADING);
                            }
                            if (intent.hasExtra("result")) {
                                WakeUpInfo info = (WakeUpInfo) intent.getExtras().get("mWakeUpInfo");
                                mWakeUpInfo = info;
                                if (intent.getExtras().getBoolean("result")) {
                                    if (mWakeUpInfo.getOnoff() == 1) {
                                        if (info.getRepeat().equals("0")) {
                                            Calendar calendar = Calendar.getInstance();
                                            calendar.setTimeInMillis(info.getStartTimestamp());
                                            mWakeUpTimeTv.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":"
                                                    + String.format("%02d", calendar.get(Calendar.MINUTE)));
                                        } else {
                                            mWakeUpTimeTv.setText(info.getStartTime());
                                        }
                                    } else {
                                        mWakeUpTimeTv.setText("--:--");
                                    }
                                    showState(Type.WAKEUPSUCCESS);
                                } else {
                                    showState(Type.WAKEUPFAILURE);
                                }

                                if (mWakeUpInfo != null) {
                                    SLLog.e("hxxhttp", "receiver mWakeUpInfo");
                                    GetCustomerMusicListTask mGetCustomerMusicListTask = new GetCustomerMusicListTask();
                                    // SLSceneItemFragment.this is needed because a bare this here
                                    // would be the receiver, which is not a music list listener.
                                    mGetCustomerMusicListTask.setListener(SLSceneItemFragment.this);
                                    mGetCustomerMusicListTask.setType(1);
                                    mGetCustomerMusicListTask.executeLongTask();
                                }
                            }

                        } else {

                            if (intent.hasExtra("mSleepInfo")) {
                                SleepInfo info = (SleepInfo) intent.getExtras().get("mSleepInfo");
                                mSleepInfo = info;
                                if (info == null || mSleepInfo.getSleepTimeDuration() == 0) {
                                    mSleepTimeTv.setText("--");
                                } else {
                                    mSleepTimeTv.setText(mSleepInfo.getSleepTimeDuration() + "");
                                }
                                if (intent.getExtras().getBoolean("result")) {
                                    showState(Type.SLEEPSUCCESS);
                                } else {
                                    showState(Type.SLEEPFAILURE);
                                }
                                if (mSleepInfo != null) {
                                    SLLog.e("hxxhttp", "receiver mSleepInfo");
                                    GetCustomerMusicListTask mGetCustomerMusicListTask = new GetCustomerMusicListTask();
                                    mGetCustomerMusicListTask.setListener(SLSceneItemFragment.this);
                                    mGetCustomerMusicListTask.setType(2);
                                    mGetCustomerMusicListTask.executeLongTask();
                                }
                            }

                        }

                    }
                }
            }

        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The stored value gates onClick: clicks run only while the last reported hidden flag is
        // false.
        ishidden = hidden;
        // Logs each visibility change.
        SLLog.w(TAG, "onHiddenChanged = "+hidden);
    }

    /**
     * 重置喚醒列表數據 比如：第一個預留項是喚醒的音樂 第二個預留項就是喚醒的消息
     */
    private void reSetSleepWakeUpMusicList() {
        // Always leaves exactly two placeholder entries with id -1, the wake-up music and the
        // wake-up message. onGetCustomerMusicListFinish relies on this when it adds 2 to indexes.
        // getResources needs the fragment to be attached.
        mSleepWakeUpMusics.clear();
        SleepWakeUpMusic mSleepWakeUpMusic = new SleepWakeUpMusic();
        mSleepWakeUpMusic.setId(-1);
        mSleepWakeUpMusic.setName(getResources().getString(R.string.wakeup_music));
        mSleepWakeUpMusic.setImageId(R.drawable.custom_music);
        mSleepWakeUpMusics.add(mSleepWakeUpMusic);

        SleepWakeUpMusic sleepMessage = new SleepWakeUpMusic();
        sleepMessage.setId(-1);
        sleepMessage.setName(getResources().getString(R.string.wakeup_msg));
        sleepMessage.setImageId(R.drawable.customl_message);
        mSleepWakeUpMusics.add(sleepMessage);

    }

    /**
     * Builds the same two placeholders for the sleep list, with the same strings and icons as the
     * wake-up list, so the index offset of 2 holds for both lists.
     */
    public void reSetSleepMusicsList() {
        mSleepMusics.clear();
        SleepWakeUpMusic mSleepWakeUpMusic = new SleepWakeUpMusic();
        mSleepWakeUpMusic.setId(-1);
        mSleepWakeUpMusic.setName(getResources().getString(R.string.wakeup_music));
        mSleepWakeUpMusic.setImageId(R.drawable.custom_music);
        mSleepMusics.add(mSleepWakeUpMusic);

        SleepWakeUpMusic sleepMessage = new SleepWakeUpMusic();
        sleepMessage.setId(-1);
        sleepMessage.setName(getResources().getString(R.string.wakeup_msg));
        sleepMessage.setImageId(R.drawable.customl_message);
        mSleepMusics.add(sleepMessage);

    }
    

}
