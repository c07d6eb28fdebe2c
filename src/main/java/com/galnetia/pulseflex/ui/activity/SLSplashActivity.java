/*
 * Runs the launch screen. On first use it shows a flash image for two seconds and then four guide
 * pages that the user swipes through, with buttons that lead on to login or registration. On later
 * launches it logs in again with the stored credentials and runs a chain of network tasks: login,
 * an optional remote login, user info, cloud devices, then scenes. Each task's completion callback
 * starts the next task. Any failure falls back to the main screen only when cached user and scene
 * JSON both exist; otherwise it clears the stored cookie and opens login. Every navigation goes
 * through jumpActivity, which waits SPLASH_DELAY_TIME and then finishes this activity.
 */
package com.galnetia.pulseflex.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.galnetia.common.manager.NetManager;
import com.galnetia.common.utils.StringUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.customview.SLFlingFlagImageView;
import com.galnetia.pulseflex.global.SLUiCode;
import com.galnetia.pulseflex.global.SLWebUrl;
import com.galnetia.pulseflex.info.SLSceneInfo;
import com.galnetia.pulseflex.info.SLUserInfo;
import com.galnetia.pulseflex.manager.SLDeviceManager;
import com.galnetia.pulseflex.models.SLCloudDevice;
import com.galnetia.pulseflex.task.GetAppServerAreaTask;
import com.galnetia.pulseflex.task.SLGetCloudDeviceListTask;
import com.galnetia.pulseflex.task.SLGetSceneListTask;
import com.galnetia.pulseflex.task.SLGetUserInfoTask;
import com.galnetia.pulseflex.task.SLLoginTask;
import com.galnetia.pulseflex.task.SLRemoteLoginTask;
import com.galnetia.pulseflex.utils.SLLog;
import com.galnetia.pulseflex.utils.SLSpUtils;
import com.galnetia.pulseflex.utils.SLTools;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: when the user first uses the app, show the flash screen for 2s and then the guide pages
 */
public class SLSplashActivity extends SLBaseActivity implements SLLoginTask.LoginListener,
        SLGetUserInfoTask.GetUserInfoListener, SLGetSceneListTask.GetSceneListListener,
        SLGetCloudDeviceListTask.GetCloudDeviceListListener, GestureDetector.OnGestureListener,
        SLRemoteLoginTask.RemoteLoginListener, GetAppServerAreaTask.GetAppServerAreaListener {
    /** whether the app is used for the first time **/
    private boolean mIsFirstUseApp;
    /**
     * Preference store that holds the first-use flag, the stored EMAIL and FILED_PASSWORD, the
     * COOKING cookie, and the cached USERINFO_JSON and SCENE_INFO that decide each fallback.
     */
    private SLSpUtils mSpUtils;
    /** whether the guide page animation has finished, pages are only flipped then **/
    private boolean mGuideAnimationFinish = true;

    /**
     * Delay in milliseconds before every jump made by jumpActivity. It is separate from the 2000
     * ms flash delay posted in startNextStep.
     */
    private static final long SPLASH_DELAY_TIME = 1000;

    /**
     * Set in onCreateSubActivityView and cleared in onDestroy, so getInstance returns null before
     * the view is created and after destruction.
     */
    private static SLSplashActivity INSTANCE = null;

    private static final String TAG = SLSplashActivity.class.getSimpleName();

    // left in animation
    private Animation mLeftInAnimation;
    // right in animation
    private Animation mRightInAnimation;
    // left out animation
    private Animation mLeftOutAnimation;
    // right out animation
    private Animation mRightOutAnimation;
    // gesture detector
    private GestureDetector mGestureDetector;
    private ViewFlipper mVfGuidePages;

    private ImageView mIvFlashScreen;

    private View mRootView;

    private TextView mDesTv;

    private Button mBtnGotoLogin;
    private Button mBtnGotoRegister;

    /**
     * Both guide buttons share this listener. Each opens the country selection screen, and the
     * boolean extra "isFromLoginBtnClicked" (true for login, false for register) is the only
     * difference between them.
     */
    private View.OnClickListener mGotoLoginRegisterListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without a network it only shows a toast and starts nothing, so the user stays on the
            // guide pages.
            if (!NetManager.getInstance().isCurrentNetAvailable()) {
                showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
                return;
            }

            switch (v.getId()) {
            case R.id.btn_goto_login:
                Intent intentGotoLogin = new Intent(SLSplashActivity.this, SLSelectCountryInfoActivity.class);
                intentGotoLogin.putExtra("isFromLoginBtnClicked", true);
                startActivity(intentGotoLogin);
                break;
            case R.id.btn_goto_register:
                Intent intentGotoRegister = new Intent(SLSplashActivity.this, SLSelectCountryInfoActivity.class);
                intentGotoRegister.putExtra("isFromLoginBtnClicked", false);
                startActivity(intentGotoRegister);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Attached only to the two in-animations in onInit. The flag is false while an incoming page
     * slides, so onTouchEvent ignores gestures until the slide ends and a fling cannot start a
     * second flip mid-animation.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            mGuideAnimationFinish = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mGuideAnimationFinish = true;
        }
    };

    /**
     * hide the flash screen and show the guide pages
     */
    private Runnable mFlashScreenTimer = new Runnable() {

        @Override
        public void run() {
            mDesTv.setVisibility(View.GONE);
            // Once the flash image is GONE, onTouchEvent begins forwarding touches to the gesture
            // detector.
            mIvFlashScreen.setVisibility(View.GONE);
            mVfGuidePages.setVisibility(View.VISIBLE);
            mRootView.setBackgroundColor(getResources().getColor(R.color.color_ffffff));
        }

    };

    @Override
    protected void onInit() {
        mSpUtils = SLSpUtils.getInstance();
        // Defaults to true when the key has never been stored, so a fresh install takes the
        // flash-and-guide path in startNextStep.
        mIsFirstUseApp = mSpUtils.getBoolean("first_use_app_new", true);
        mLeftInAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_guide_left_in);
        mLeftOutAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_guide_left_out);
        mRightInAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_guide_right_in);
        mRightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.animation_guide_right_out);
        // The activity itself is the gesture listener; of its callbacks, only onFling does any
        // work.
        mGestureDetector = new GestureDetector(this);
        // Only the in-animations report start and end; the out-animations run alongside them, so
        // tracking one side is enough to gate input.
        mLeftInAnimation.setAnimationListener(mAnimationListener);
        mRightInAnimation.setAnimationListener(mAnimationListener);
    }

    @Override
    protected void onLoadData() {
        // Entry point of the launch flow; every later step is driven by task callbacks or by the
        // guide buttons.
        startNextStep();
    }

    /**
     * Sends the stored email and password, each empty if never saved. The result arrives in
     * onLogInFinish.
     */
    private void autoLogin() {
        refreshViewSafe();
        SLLoginTask request = new SLLoginTask();
        request.setEmail(mSpUtils.getString("EMAIL", ""));
        request.setPassword(mSpUtils.getString("FILED_PASSWORD", ""));
        request.setListener(this);
        request.executeLongTask();
    }

    @Override
    protected void onRefreshView() {
    }

    @Override
    protected void onTitleBarBtnClick(View view, SLTitleBarConfig.TitleBtnClickState state) {
    }

    @Override
    protected SLTitleBarConfig getTitleBarConfig() {
        // The splash and guide layout fills the screen with no title bar.
        return new SLTitleBarConfig().setShowTitleBar(false);
    }

    @Override
    @SuppressLint("InflateParams")
    protected View onCreateSubActivityView(LayoutInflater layoutInflater) {
        INSTANCE = this;
        // Inflated with a null parent, which is why InflateParams is suppressed; the base activity
        // receives the returned root.
        mRootView = layoutInflater.inflate(R.layout.activity_splash, null);
        mIvFlashScreen = (ImageView) mRootView.findViewById(R.id.iv_flash_screen);
        mVfGuidePages = (ViewFlipper) mRootView.findViewById(R.id.vf_guide);
        mBtnGotoLogin = (Button) mRootView.findViewById(R.id.btn_goto_login);
        mBtnGotoRegister = (Button) mRootView.findViewById(R.id.btn_goto_register);

        mDesTv = (TextView) mRootView.findViewById(R.id.desc_text);

        mBtnGotoLogin.setOnClickListener(mGotoLoginRegisterListener);
        mBtnGotoRegister.setOnClickListener(mGotoLoginRegisterListener);

        // Each of the four page indicators is told which guide page (0 to 3) it stands for.
        SLFlingFlagImageView ivFlag1 = (SLFlingFlagImageView) mRootView.findViewById(R.id.iv_page_flag_1);
        ivFlag1.setCurrentPageIndex(0);

        SLFlingFlagImageView ivFlag2 = (SLFlingFlagImageView) mRootView.findViewById(R.id.iv_page_flag_2);
        ivFlag2.setCurrentPageIndex(1);

        SLFlingFlagImageView ivFlag3 = (SLFlingFlagImageView) mRootView.findViewById(R.id.iv_page_flag_3);
        ivFlag3.setCurrentPageIndex(2);

        SLFlingFlagImageView ivFlag4 = (SLFlingFlagImageView) mRootView.findViewById(R.id.iv_page_flag_4);
        ivFlag4.setCurrentPageIndex(3);

        // The flash image and the four guide backgrounds are loaded through
        // SLTools.getCompressImage rather than straight from resources.
        mIvFlashScreen.setImageBitmap(SLTools.getCompressImage(R.drawable.flash_screen));

        // The ids ll_guide_1 and ll_guide_4 mark the first and last pages; onFling compares
        // against them to stop flipping at either end.
        mRootView.findViewById(R.id.ll_guide_1)
                .setBackground(new BitmapDrawable(SLTools.getCompressImage(R.drawable.guide_bg_1)));
        mRootView.findViewById(R.id.ll_guide_2)
                .setBackground(new BitmapDrawable(SLTools.getCompressImage(R.drawable.guide_bg_2)));
        mRootView.findViewById(R.id.ll_guide_3)
                .setBackground(new BitmapDrawable(SLTools.getCompressImage(R.drawable.guide_bg_3)));
        mRootView.findViewById(R.id.ll_guide_4)
                .setBackground(new BitmapDrawable(SLTools.getCompressImage(R.drawable.guide_bg_4)));
        return mRootView;
    }

    /**
     * Posts the jump instead of starting at once, so the splash stays visible for at least
     * SPLASH_DELAY_TIME after a task result arrives.
     */
    private void jumpActivity(final Class<?> cls) {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivityAndFinishSelf(cls);
            }
        }, SPLASH_DELAY_TIME);
    }

    private void startActivityAndFinishSelf(final Class<?> cls) {
        // Both log lines are informational only; the foreground check does not change whether the
        // target activity starts.
        SLLog.e(TAG, "SPLASHACTIVITY:  jumpActivity " + cls.getSimpleName());
        SLLog.e(TAG, "SPLASHACTIVITY:  isApplicationDisplaying(this.getPackageName(), this) =    "
                + isApplicationDisplaying(getPackageName(), this));
        Intent mainIntent = new Intent(this, cls);
        startActivity(mainIntent);
        // Finishing here removes the splash from the back stack, so Back from the target screen
        // does not return to it.
        finish();
    }

    /**
     * To judge app is frontend or background.
     *
     * @param packageName
     * @param context
     * @return boolean
     */
    public static boolean isApplicationDisplaying(String packageName, Context context) {
        // Throws NullPointerException for an empty package name or a null context. Otherwise it
        // scans the running processes and decides on the first one whose name equals the package:
        // true if that process is FOREGROUND or VISIBLE, false for any other importance. It also
        // returns false when the list is null or empty or when no process matches.
        boolean returnValue = false;
        if (StringUtils.isEmpty(packageName) || null == context) {
            throw new NullPointerException("Context and packageName may not be NULL!");
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> appList = mActivityManager.getRunningAppProcesses();
        if (null != appList && appList.size() > 0) {
            for (RunningAppProcessInfo ai : appList) {
                String currPkgName = ai.processName;
                if (StringUtils.isEquals(currPkgName, packageName)) {
                    // only the first process with this name is checked
                    if (RunningAppProcessInfo.IMPORTANCE_FOREGROUND == ai.importance) {
                        return true;
                    }
                    if (RunningAppProcessInfo.IMPORTANCE_VISIBLE == ai.importance) {
                        return true;
                    }
                    return false;
                }
            }
        }
        return returnValue;
    }

    @Override
    public void onLogInFinish(boolean isSuccess, String headPortrait, String nickName, String cooking,
            String ucenterAddr, String clientAddr, int what, int retCode) {
        // On success with retCode 100, clientAddr becomes the remote login URL and a remote login
        // is made with the same stored credentials; its result arrives in onRemoteLogInFinish. Any
        // other success stores the returned cookie and continues with getUserInfo.
        if (isSuccess) {
            if (retCode == 100) {
                SLWebUrl.getInstance().setRemoteLoginUrl(clientAddr);
                SLRemoteLoginTask request = new SLRemoteLoginTask();
                request.setEmail(mSpUtils.getString("EMAIL", ""));
                request.setPassword(mSpUtils.getString("FILED_PASSWORD", ""));
                request.setListener(this);
                request.executeLongTask();

                // Returning here leaves the cookie unsaved and user info unfetched;
                // onRemoteLogInFinish does both after the remote login.
                return;
            }

            mSpUtils.putString("COOKING", cooking);

            getUserInfo();
        } else {
            refreshViewSafe();
            SLLog.e(TAG, "auto login failed!!!!");
            // A failure carrying the UCENTER_TWO code clears the cookie and goes straight to login
            // with no toast. Every other failure shows a server-busy toast and uses the
            // cached-data fallback.
            if (what == SLUiCode.UCENTER_TWO.getCode()) {
                mSpUtils.putString("COOKING", "");
                jumpActivity(SLLoginActivity.class);
            } else {
                showToastSafe(R.string.toast_server_busy, Toast.LENGTH_SHORT);
                String userJson = mSpUtils.getString("USERINFO_JSON", "");
                String sceneJson = mSpUtils.getString("SCENE_INFO", "");
                // Both cached strings must be non-empty to open the main screen. For example, a
                // stored user JSON with an empty SCENE_INFO still leads to login.
                if (TextUtils.isEmpty(userJson) || TextUtils.isEmpty(sceneJson)) {
                    // Clearing the cookie makes the next launch skip autoLogin in startNextStep
                    // and go directly to login.
                    mSpUtils.putString("COOKING", "");
                    jumpActivity(SLLoginActivity.class);
                } else {
                    jumpActivity(SLMainActivity.class);
                }
            }
        }
    }

    /**
     * Reached from both the direct and the remote login paths. The result arrives in
     * onGetUserInfoFinish.
     */
    private void getUserInfo() {
        SLGetUserInfoTask request = new SLGetUserInfoTask();
        request.setListener(this);
        request.executeLongTask();
    }

    @Override
    public void onGetUserInfoFinish(boolean isSuccess, int retcode, SLUserInfo userInfo) {
        if (isSuccess) {
            // Success moves on to the device list; the same cached-data fallback as the login
            // callbacks handles failure.
            getCloudDevices();
        } else {
            refreshViewSafe();
            SLLog.e(TAG, "getUserInfo failed!!!!");
            showToastSafe(R.string.toast_server_busy, Toast.LENGTH_SHORT);
            String userJson = mSpUtils.getString("USERINFO_JSON", "");
            String sceneJson = mSpUtils.getString("SCENE_INFO", "");
            if (TextUtils.isEmpty(userJson) || TextUtils.isEmpty(sceneJson)) {
                mSpUtils.putString("COOKING", "");
                jumpActivity(SLLoginActivity.class);
            } else {
                jumpActivity(SLMainActivity.class);
            }
        }
    }

    /**
     * Third network step. The result arrives in onGetCloudDeviceFinish.
     */
    private void getCloudDevices() {
        SLGetCloudDeviceListTask getCloudDeviceListTask = new SLGetCloudDeviceListTask();
        getCloudDeviceListTask.setListener(this);
        getCloudDeviceListTask.executeLongTask();
    }

    @Override
    public void onGetCloudDeviceFinish(boolean isSuccess, int retcode, ArrayList<SLCloudDevice> cloudDevices) {
        if (isSuccess) {
            // The device list is handed to SLDeviceManager before scenes are requested, so it is
            // in place whichever screen is opened next.
            SLDeviceManager.getInstance().setCloudDevices(cloudDevices);
            getSceneList();
        } else {
            refreshViewSafe();
            SLLog.e(TAG, "getCloudDevices failed!!!!");
            showToastSafe(R.string.toast_server_busy, Toast.LENGTH_SHORT);
            String userJson = mSpUtils.getString("USERINFO_JSON", "");
            String sceneJson = mSpUtils.getString("SCENE_INFO", "");
            if (TextUtils.isEmpty(userJson) || TextUtils.isEmpty(sceneJson)) {
                mSpUtils.putString("COOKING", "");
                jumpActivity(SLLoginActivity.class);
            } else {
                jumpActivity(SLMainActivity.class);
            }
        }
    }

    /**
     * Last network step. Its callback makes the final navigation choice.
     */
    private void getSceneList() {
        SLGetSceneListTask request = new SLGetSceneListTask();
        request.setListener(this);
        request.executeLongTask();
    }

    @Override
    public void onGetSceneList(boolean isSuccess, int what, ArrayList<SLSceneInfo> scenesInfo) {
        // Runs before both branches, unlike the earlier callbacks, which refresh only on failure.
        refreshViewSafe();
        if (isSuccess) {
            SLDeviceManager.getInstance().setScenesInfo(scenesInfo);
            // The decision reads getScenes() from the manager after setScenesInfo, not the
            // received list directly. Zero scenes opens the add-scene screen; otherwise the main
            // screen opens.
            if (SLDeviceManager.getInstance().getScenes().size() == 0) {
                jumpActivity(SLAddSceneChoseSceneActivity.class);
            } else {
                jumpActivity(SLMainActivity.class);
            }
        } else {
            SLLog.e(TAG, "getSceneList failed!!!!");
            showToastSafe(R.string.toast_server_busy, Toast.LENGTH_SHORT);
            String userJson = mSpUtils.getString("USERINFO_JSON", "");
            String sceneJson = mSpUtils.getString("SCENE_INFO", "");
            if (TextUtils.isEmpty(userJson) || TextUtils.isEmpty(sceneJson)) {
                mSpUtils.putString("COOKING", "");
                jumpActivity(SLLoginActivity.class);
            } else {
                jumpActivity(SLMainActivity.class);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Of the gesture callbacks, only onFling acts; these return false or do nothing.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        View currentView = mVfGuidePages.getCurrentView();

        // Only the horizontal distance between the down and up points counts, and velocity is
        // ignored. For example, x going from 500 to 300 gives 200 > 120, a left swipe to the next
        // page. From 300 to 500 gives -200 < -120, a right swipe back. Any difference from -120 to
        // 120 returns false.
        if (e1.getX() - e2.getX() > 120) {
            mVfGuidePages.setInAnimation(mLeftInAnimation);
            mVfGuidePages.setOutAnimation(mLeftOutAnimation);
            // On the last page the animations are still set but no flip happens, and the fling is
            // still reported as handled.
            if (currentView.getId() != R.id.ll_guide_4) {
                mVfGuidePages.showNext();
            }
            result = true;
        } else if (e1.getX() - e2.getX() < -120) {
            mVfGuidePages.setInAnimation(mRightInAnimation);
            mVfGuidePages.setOutAnimation(mRightOutAnimation);
            // On the first page a right swipe does not wrap around to the last page.
            if (currentView.getId() != R.id.ll_guide_1) {
                mVfGuidePages.showPrevious();
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reach the detector only after the flash image is hidden and while no guide page
        // is sliding. In all other cases the event is reported unhandled without calling the
        // superclass.
        if (mIvFlashScreen.getVisibility() != View.VISIBLE && mGuideAnimationFinish) {
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onRemoteLogInFinish(boolean isSuccess, String headPortrait, String nickName, String cooking,
            String ucenterAddr, String clientAddr, int what) {

        // Stores the cookie and replaces the ucenter and C02 base URLs in SLWebUrl with the
        // addresses returned, then joins the same user-info step as the direct login.
        if (isSuccess) {
            mSpUtils.putString("COOKING", cooking);
            SLWebUrl.getInstance().setUcenterBaseUrl(ucenterAddr);
            SLWebUrl.getInstance().setC02BaseUrl(clientAddr);
            getUserInfo();
        } else {
            refreshViewSafe();
            SLLog.e(TAG, "retmote auto login failed!!!!");
            // Same failure branching as onLogInFinish: UCENTER_TWO goes to login with the cookie
            // cleared, and anything else uses the cached-data fallback.
            if (what == SLUiCode.UCENTER_TWO.getCode()) {
                mSpUtils.putString("COOKING", "");
                jumpActivity(SLLoginActivity.class);
            } else {
                showToastSafe(R.string.toast_server_busy, Toast.LENGTH_SHORT);
                String userJson = mSpUtils.getString("USERINFO_JSON", "");
                String sceneJson = mSpUtils.getString("SCENE_INFO", "");
                if (TextUtils.isEmpty(userJson) || TextUtils.isEmpty(sceneJson)) {
                    mSpUtils.putString("COOKING", "");
                    jumpActivity(SLLoginActivity.class);
                } else {
                    jumpActivity(SLMainActivity.class);
                }
            }
        }
    }

    private void startNextStep() {
        // First use posts the flash timer and stays on this screen, so the guide buttons lead on
        // from here. Otherwise, with a network, a non-empty stored cookie triggers autoLogin and
        // an empty one opens login. Without a network it shows a toast and applies the cached-data
        // fallback.
        if (mIsFirstUseApp) {
            // show flash screen
            postDelayed(mFlashScreenTimer, 2000);
        } else {
            if (NetManager.getInstance().isCurrentNetAvailable()) {
                String temp = mSpUtils.getString("COOKING", "");
                if (!TextUtils.isEmpty(temp)) {
                    autoLogin();
                } else {
                    jumpActivity(SLLoginActivity.class);
                }
            } else {
                showToastSafe(R.string.toast_check_network, Toast.LENGTH_SHORT);
                String userJson = mSpUtils.getString("USERINFO_JSON", "");
                String sceneJson = mSpUtils.getString("SCENE_INFO", "");
                if (TextUtils.isEmpty(userJson) || TextUtils.isEmpty(sceneJson)) {
                    mSpUtils.putString("COOKING", "");
                    jumpActivity(SLLoginActivity.class);
                } else {
                    jumpActivity(SLMainActivity.class);
                }
            }
        }
    }
    
    /**
     * Set true when the server-area callback arrives, whether or not it succeeded.
     */
    private boolean getAppServerAreaBack;
    
    @Override
    public void onGetAppServerAreaFinish(boolean isSuccess, int retcode, String result) {
        SLLog.d(TAG, "result = " + isSuccess +", backCode = " + retcode + ", backArea = " + result + ", getAppServerAreaTimeout: " + getAppServerAreaTimeout);
        // The arrival is recorded before the timeout check, so a late result is still marked as
        // received even when it is dropped.
        getAppServerAreaBack = true;
        if(getAppServerAreaTimeout){
            return;
        }
        
        // The region code is stored only on success, but startNextStep runs either way.
        if (isSuccess) {
            SLPulseFlexApp.getInstance().setUserRegionCode(result);
        }
        startNextStep();
    }
    
    /**
     * When true, a server-area result that arrives is dropped without calling startNextStep.
     */
    private boolean getAppServerAreaTimeout = false;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference keeps getInstance from returning a destroyed activity.
        INSTANCE = null;
    }
    
    /**
     * Returns null when no splash instance has been created or the last one was destroyed.
     */
    public static SLSplashActivity getInstance() {
        return INSTANCE;
    }

}
