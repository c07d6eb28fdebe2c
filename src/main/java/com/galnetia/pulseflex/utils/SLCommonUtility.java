/*
 * Collects static helpers used across the app: network and install checks, number parsing,
 * centered custom toasts, sized dialogs, launching or introducing music apps, and a single shared
 * loading dialog. The loading dialog lives in a static field, so calls to showProgressDialog with
 * true and with false pair up across all callers. isProgressDialogShowing reads that same field.
 * Toasts and dialog sizing use the application instance, while alerts and dialogs are built on the
 * activity or context passed in.
 */
package com.galnetia.pulseflex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galnetia.common.utils.UIUtils;
import com.galnetia.pulseflex.R;
import com.galnetia.pulseflex.SLPulseFlexApp;
import com.galnetia.pulseflex.global.SLMusicLabels;
import com.galnetia.pulseflex.models.SLTrack;
import com.galnetia.pulseflex.ui.activity.SLMusicIntroduceActivity;
import com.galnetia.pulseflex.ui.dialog.SLLoadingProgressDialog;

import java.util.List;

public class SLCommonUtility {

    public final static String TAG = SLCommonUtility.class.getSimpleName();

    /**
     * Only one loading dialog exists at a time for the whole app. It keeps the activity it was
     * created with until showProgressDialog(false, ...) clears it.
     */
    private static SLLoadingProgressDialog mProgressDialog;
    private static String mActivitySimpleName;

    /**
     * Returns true as soon as any network reported by the connectivity service is connected, and
     * false when the service is missing or none is connected.
     */
    public static Boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
            if (networkInfo != null) {
                for (int i = 0; i < networkInfo.length; i++) {
                    if (networkInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The bulb's own address while it is set up: the setting DEVICE_CONFIG_IP, 192.168.1.12 unless
     * set.
     */
    public static String getDeviceConfigIp() {
        return SLSpUtils.getInstance().getString("DEVICE_CONFIG_IP", "192.168.1.12");
    }

    /**
     * 获取设备ID
     */
    public static String getDeviceUuid(Context context){
        String uuid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return uuid;
    }

    /**
     * Returns -1 for null, empty or non-numeric input, e.g. "12a" gives -1 after the exception is
     * logged. A caller therefore cannot tell a parsed "-1" from a failure.
     */
    public static synchronized int convertStringToInt(String value){
        int result = -1;
        if (!TextUtils.isEmpty(value)) {
            try{
                result = Integer.parseInt(value);
            }catch (Exception e){
                SLLog.d(TAG,"Exception:"+e);
            }
        }
        return result;
    }

    /**
     * Inflates the shared custom toast layout against the application instance, puts the text in
     * its single line, and shows it centered for the short duration. The int overload below does
     * the same with a string resource.
     */
    public static void showToast(String string){
        View inflate=View.inflate(SLPulseFlexApp.getInstance(), R.layout.layout_toast_custom,null);
        TextView lineOne=(TextView)inflate.findViewById(R.id.line_one);
        lineOne.setText(string);
        Toast toast=new Toast(SLPulseFlexApp.getInstance());
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();
    }

    public static void showToast(int stringId){
        View inflate=View.inflate(SLPulseFlexApp.getInstance(), R.layout.layout_toast_custom,null);
        TextView lineOne=(TextView)inflate.findViewById(R.id.line_one);
        lineOne.setText(stringId);
        Toast toast=new Toast(SLPulseFlexApp.getInstance());
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(inflate);
        toast.show();
    }

    /**
     * Returns null when the activity is already finishing, so callers must check before showing.
     * Otherwise the dialog uses the app's dialog style, ignores outside touches, and is sized to
     * 88% of the screen width, e.g. 1080 px gives 950 px after the cast truncates 950.4.
     */
    public static Dialog getDialog(Activity activity, View layoutID) {
        Dialog dialog;
        if (activity.isFinishing()) {
            dialog = null;
        } else {
            dialog = new Dialog(activity,R.style.my_dialog);
            dialog.setContentView(layoutID);
            dialog.setCanceledOnTouchOutside(false);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            int width = SLPulseFlexApp.getInstance()
                    .getResources().getDisplayMetrics().widthPixels;
            p.width = (int) (width * 0.88);
            dialogWindow.setAttributes(p);
        }
        return dialog;
    }


    /**
     * Listed packages that are installed and launchable go to the introduction screen instead of
     * starting directly, with a type label and the package name as extras. Any other launchable
     * package is started with its own launch intent.
     */
    public static void launchApp(Context context, String packageName) {
        boolean isAppInstalled = isAppInstalled(context, packageName);
        if(isAppInstalled) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                SLLog.d(TAG, "App is already installed, start it.");
                Intent jump=new Intent();
                if ("com.tencent.qqmusic".equals(packageName)) {
                    jump.setClass(context,SLMusicIntroduceActivity.class);
                    jump.putExtra("type",SLMusicLabels.QQ);
                    jump.putExtra("packageName",packageName);
                    context.startActivity(jump);
                } else if ("com.kugou.android".equals(packageName)) {
                    jump.setClass(context,SLMusicIntroduceActivity.class);
                    jump.putExtra("type",SLMusicLabels.KUGOU);
                    jump.putExtra("packageName",packageName);
                    context.startActivity(jump);
                } else if ("com.netease.cloudmusic".equals(packageName)) {
                    jump.setClass(context,SLMusicIntroduceActivity.class);
                    jump.putExtra("type",SLMusicLabels.WANGYI);
                    jump.putExtra("packageName",packageName);
                    context.startActivity(jump);
                } else if ("com.ximalaya.ting.android".equals(packageName)) {
                    jump.setClass(context,SLMusicIntroduceActivity.class);
                    jump.putExtra("type",SLMusicLabels.XIMALAYA);
                    jump.putExtra("packageName",packageName);
                    context.startActivity(jump);
                } else if ("fm.xiami.main".equals(packageName)) {
                    jump.setClass(context,SLMusicIntroduceActivity.class);
                    jump.putExtra("type",SLMusicLabels.XIAMI);
                    jump.putExtra("packageName",packageName);
                    context.startActivity(jump);
                } else if ("com.spotify.music".equals(packageName)) {
                    jump.setClass(context,SLMusicIntroduceActivity.class);
                    jump.putExtra("type",SLMusicLabels.SPOTIFY_PACKAGE_NAME);
                    jump.putExtra("packageName",packageName);
                    context.startActivity(jump);
                } else {
                    context.startActivity(intent);
                }
                // Returning here keeps the not-installed toast below from also showing.
                return;
            }
        }
        // Reached both when the package is absent and when it is installed but has no launch
        // intent, so both cases show the same toast.
        SLLog.d(TAG, "App is not installed on your phone");
        String appName = "";
        // Packages not listed here, and the one branch left empty, format the prompt with an empty
        // app name.
        if ("com.spotify.music".equals(packageName)) {
            appName = context.getString(R.string.spotify);
        } else if ("com.tencent.qqmusic".equals(packageName)) {
            appName = context.getString(R.string.qq_music_name);
        } else if ("com.qobuz.music".equals(packageName)) {
            // no display name for this package
        } else if ("com.kugou.android".equals(packageName)) {
            appName = context.getString(R.string.kugou);
        } else if ("com.netease.cloudmusic".equals(packageName)) {
            appName = context.getString(R.string.wangyi);
        } else if ("com.ximalaya.ting.android".equals(packageName)) {
            appName = context.getString(R.string.xiamalaya);
        } else if ("fm.xiami.main".equals(packageName)) {
            appName = context.getString(R.string.xiami);
        }
        showToast(String.format(context.getString(R.string.prompt_uninstalled), appName));
    }

    private static boolean isAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // Only a thrown NameNotFoundException means absent; any successful lookup counts as
            // installed.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True when any running task's base activity belongs to the same package as source. It reports
     * whether the app has a task at all, not whether the given activity is in front. A null source
     * gives false.
     */
    public static boolean isActivityRunning(Context source){
        boolean isRnuning=false;
        if (source!=null){
            ActivityManager activityManager = (ActivityManager) SLPulseFlexApp.getInstance()
                    .getSystemService(Activity.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
            for (ActivityManager.RunningTaskInfo runningTaskInfo:runningTaskInfos){
                if (source.getPackageName().equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())){
                    isRnuning=true;
                    break;
                }
            }
        }
        return isRnuning;
    }

    public static void showAlertDialogWithOkSafe(final Context context,final String message){
        // Compares the calling thread with the main thread id from UIUtils. On the main thread the
        // alert is shown at once; otherwise the same OK-only alert is built inside a Runnable
        // handed to UIUtils.post.
        if (android.os.Process.myTid() == UIUtils.getMainThreadId()) {
            new AlertDialog.Builder(context)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setMessage(message)
                    .create()
                    .show();
        } else {
            UIUtils.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                          })
                         .setMessage(message)
                         .create()
                         .show();
                }
            });
        }
    }

    public static void showProgressDialog(boolean isShowDialog,Activity context,String loadingMsg){
        if (isShowDialog) {
            // Because && binds tighter than ||, this reads as: no dialog yet and the app has a
            // running task, or a dialog exists but is not showing. In the second case a new dialog
            // replaces the old one without the task check, and a showing dialog is never
            // duplicated.
            if (isActivityRunning(context)&&mProgressDialog==null||mProgressDialog!=null&&!mProgressDialog.isShowing()) {
                try {
                    mProgressDialog=new SLLoadingProgressDialog(context);
                    mProgressDialog.show();
                    if (!TextUtils.isEmpty(loadingMsg)){
                        // The message is set after show, so an empty or null message leaves the
                        // dialog's own default text.
                        mProgressDialog.setMsg(loadingMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (mProgressDialog!=null){
                    if (mProgressDialog.isShowing()){
                        mProgressDialog.cancel();
                    }
                    // The field is cleared even when the dialog was not showing, so the next show
                    // call builds a fresh dialog on the current activity.
                    mProgressDialog=null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isProgressDialogShowing(){
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public static boolean isValidEmail(String email){
        // The platform EMAIL_ADDRESS pattern must match the whole string, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhoneNumber(String phone){
        return Patterns.PHONE.matcher(phone).matches();
    }


    public static int getMusicSourceDrawable(SLTrack track){
        // Every source except 1000 falls back to the default cover.
        int resId=R.drawable.default_music_cover;
        switch (track.getSource()){
            // 1000: Spotify source
            case 1000:
                resId=R.drawable.logo_spotify;
                break;
            default:
                break;
        }
        return resId;
    }
}
