/*
 * Base activity that keeps shared static state across instances and routes UI work to the main
 * thread. onCreate opens the user_info preferences and records the creating thread's id. It then
 * adds the instance to the static mActivities registry and calls the subclass hooks init,
 * initLayout and loadData in that order. Each *Safe method compares the caller's thread id with
 * the recorded one, then either acts directly or posts to mHandler. Dialogs are tracked per
 * activity. Runnables waiting for dialogs to close are shared, and run once the dialog count
 * summed over all registered activities reaches zero.
 */
package com.galnetia.common.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galnetia.common.manager.NetManager;
import com.galnetia.common.ui.dialog.GalnetiaBaseDialog;
import com.galnetia.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 基类Activity.<br>
 * 
 */
@SuppressLint("Override")
public abstract class GalnetiaBaseActivity extends FragmentActivity {
    /*保存主线程的threadId,用以判断某段代码是否在主线程运行*/
	private int mMainThreadId;
	public final String USER_INFO = "user_info";
	public SharedPreferences mUserSp;
	public SharedPreferences.Editor mUserEdit;

    public boolean mIsDestroyed = false;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper; every post and message here goes through it, and handleMessage forwards to
     * onHandleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };

    public int getMainThreadId() {
        return mMainThreadId;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Set in onResume and cleared in onPause, so it is null whenever no base activity is resumed,
     * e.g. between one pausing and the next resuming.
     */
    private static GalnetiaBaseActivity mForegroundActivity = null;

    // All of the activities in the app.
    private static final List<GalnetiaBaseActivity> mActivities = new LinkedList<GalnetiaBaseActivity>();

    // The runnables must be always executed, in main thread.
    private static List<Runnable> mToDoAfterDialogDismiss = new LinkedList<Runnable>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Preferences are opened before super.onCreate so mUserSp and mUserEdit are ready inside
    	// the hooks; the thread id recorded next is what every Safe method compares against.
    	initSharedPreferences();
        mMainThreadId = android.os.Process.myTid();
        super.onCreate(savedInstanceState);

        // Registered before the hooks run, so getCurrentActivity and getAllShowingDialogCount
        // already include this instance inside init, initLayout and loadData.
        mActivities.add(this);
        /* 初始化控件 */
        init();
        initLayout();
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-records the thread id when a running instance receives a new intent.
        mMainThreadId = android.os.Process.myTid();
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        mForegroundActivity = this;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mForegroundActivity = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Lets showBaseDialog refuse to show dialogs from here on.
        mIsDestroyed = true;
        mActivities.remove(this);
        // This instance is already out of mActivities, so the global count that releases pending
        // runnables no longer includes its dialogs.
        dismissAllSelfDialogsSafe();

        super.onDestroy();
    }

    @Override
    public void setContentView(View view) {
        // Every content view is wrapped in a new FrameLayout filling the window;
        // setContentView(int) also ends up here.
        FrameLayout mContentFrame = new FrameLayout(this);
        mContentFrame.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        super.setContentView(mContentFrame);
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = inflate(layoutResID);
        setContentView(view);
    }

    public View inflate (int layoutResID) {
        // With a null root the layout's own root layout parameters are dropped; setContentView
        // then supplies MATCH_PARENT for both dimensions.
        View view = LayoutInflater.from(this).inflate(layoutResID,
                null);
        return view;
    }

    /**
     * 提交任务.
     * 
     * @return 任务是否被成功接受.
     */
    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    /**
     * 延时指定时间后，提交任务.
     * 
     * @return 任务是否被成功接受.
     */
    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    public void sendMessage(int what) {
        mHandler.sendEmptyMessage(what);
    }

    public void sendMessage(int what, Object obj) {
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    public void sendMessage(int what, int arg1, int arg2) {
        mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    /**
     * 删除指定任务.
     */
    public void removeCallback(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    /**
     * 派发处理消息.
     * 
     * @param msg 消息.
     */
    protected void onHandleMessage(Message msg) {

    }

    /**
     * 绑定控件事件和初始化变量,保证适配器等正常使用
     */
    protected abstract void init();

    /**
     * 加载布局
     */
    protected abstract void initLayout();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 控件刷新
     */
    protected abstract void refreshView();

    public void refreshViewSafe() {
        // Equal ids mean the caller is on the thread that ran onCreate, so refreshView runs now;
        // otherwise it is posted and runs after the caller returns.
        if (Process.myTid() == mMainThreadId) {
            refreshView();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    refreshView();
                }
            });
        }
    }

    // toast
    public void showToastSafe(final int resId, final int duration) {
        if (Process.myTid() == mMainThreadId) {
            Toast.makeText(this, resId, duration).show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GalnetiaBaseActivity.this, resId, duration).show();
                }
            });
        }
    }

    // toast
    public void showToastSafe(final CharSequence text, final int duration) {
        if (Process.myTid() == mMainThreadId) {
            Toast.makeText(this, text, duration).show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GalnetiaBaseActivity.this, text, duration)
                            .show();
                }
            });
        }
    }

    // dialog

    public void showDialogSafe(final GalnetiaBaseDialog dialog) {
        if (Process.myTid() == mMainThreadId) {
            showDialog(dialog);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    showDialog(dialog);
                }
            });
        }
    }

    /**
     * 显示对话框
     * 
     * @param dialog
     */
    private void showDialog(GalnetiaBaseDialog dialog) {
        // A dialog already in mDialogs is not shown again, so repeated showDialogSafe calls with
        // one instance track it once.
        if (!mDialogs.contains(dialog)) {
            dialog.show();
            mDialogs.add(dialog);
        }
    }

    public void dismissDialogSafe(final GalnetiaBaseDialog dialog) {
        if (Process.myTid() == mMainThreadId) {
            dismissDialog(dialog);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog(dialog);
                }
            });
        }
    }

    /**
     * 消除对话框
     * 
     * @param dialog
     */
    private void dismissDialog(GalnetiaBaseDialog dialog) {
        // Pending runnables run only when no registered activity still tracks a dialog; e.g. with
        // one dialog here and one in another activity, closing this one runs nothing.
        dialog.dismiss();
        mDialogs.remove(dialog);
        if (getAllShowingDialogCount() == 0) {
            runDialogDismissPendingRunnables(); // 统一执行对话框退出后要做的事
        }
    }

    public void dismissAllSelfDialogsSafe() {
        if (Process.myTid() == getMainThreadId()) {
            dismissAllSelfDialogs();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    dismissAllSelfDialogs();
                }
            });
        }
    }

    /**
     * 消除所有对话框
     */
    private void dismissAllSelfDialogs() {
        // Each dismiss is wrapped so one failing dialog does not stop the rest; the list is
        // cleared afterwards in one step.
        for (GalnetiaBaseDialog dialog : mDialogs) {
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    LogUtils.e(e);

                }
            }
        }

        mDialogs.clear();
        if (getAllShowingDialogCount() == 0) {
            runDialogDismissPendingRunnables();
        }
    }

    public void removeDiaglogsSafe(final GalnetiaBaseDialog dialog) {
        if (Process.myTid() == getMainThreadId()) {
            removeDiaglogs(dialog);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    removeDiaglogs(dialog);
                }
            });
        }
    }

    /**
     * Stops tracking a dialog without calling dismiss on it, and still releases pending runnables
     * when the global count drops to zero.
     */
    public void removeDiaglogs(final GalnetiaBaseDialog dialog) {
        mDialogs.remove(dialog);
        if (getAllShowingDialogCount() == 0) {
            runDialogDismissPendingRunnables();
        }
    }

    // 当前界面正在显示的对话框列表
    private List<GalnetiaBaseDialog> mDialogs = new LinkedList<GalnetiaBaseDialog>();


    public int getShowingDialogCount() {
        return mDialogs.size();
    }

    /**
     * Sums mDialogs sizes over all registered activities; dialogs shown through showBaseDialog are
     * not counted.
     */
    public static int getAllShowingDialogCount() {
        int rtn = 0;
        for (GalnetiaBaseActivity activity : mActivities) {
            rtn += activity.getShowingDialogCount();
        }
        return rtn;
    }

    public void doAfterAllDialogDismissSafe(final Runnable r) {
        if (Process.myTid() == getMainThreadId()) {
            doAfterAllDialogDismiss(r);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    doAfterAllDialogDismiss(r);
                }
            });
        }
    }

    /**
     * 所有对话框退出后执行
     * 
     * @param r
     */
    private void doAfterAllDialogDismiss(final Runnable r) {
        // If any registered activity tracks a dialog, the runnable is queued in the shared static
        // list; with none, it runs immediately on this thread.
        if (GalnetiaBaseActivity.getAllShowingDialogCount() > 0) {
            mToDoAfterDialogDismiss.add(r);
        } else {
            r.run();
        }
    }

    /**
     * The queue is copied and cleared before running, so each queued runnable runs once, and one
     * queued during the loop stays for a later pass.
     */
    public void runDialogDismissPendingRunnables() {
        // 每个待执行任务只执行一次
        List<Runnable> pending = new ArrayList<Runnable>(mToDoAfterDialogDismiss);
        mToDoAfterDialogDismiss.clear();
        for (Runnable r : pending) {
            r.run();
        }
    }

    public static void finishAll() {
        List<GalnetiaBaseActivity> copy;
        // Works on a snapshot so changes to mActivities while finishing do not disturb the loop;
        // each instance leaves the registry in its own onDestroy.
        synchronized (mActivities) {
            copy = new ArrayList<GalnetiaBaseActivity>(mActivities);
        }

        for (GalnetiaBaseActivity activity : copy) {
            activity.finish();
        }
        copy.clear();
    }

    public static void finishAll(GalnetiaBaseActivity except) {
        List<GalnetiaBaseActivity> copy;
        synchronized (mActivities) {
            copy = new ArrayList<GalnetiaBaseActivity>(mActivities);
        }

        for (GalnetiaBaseActivity activity : copy) {
            // Compared by identity; passing null finishes every registered activity.
            if (activity != except) {
                activity.finish();
            }
        }
        copy.clear();
    }

    public static boolean hasActivity() {
        return mActivities.size() > 0;
    }

    public static GalnetiaBaseActivity getForegroundActivity() {
        return mForegroundActivity;
    }

    public static GalnetiaBaseActivity getCurrentActivity() {
        List<GalnetiaBaseActivity> copy;
        synchronized (mActivities) {
            copy = new ArrayList<GalnetiaBaseActivity>(mActivities);
        }
        // The last element is the most recently created instance still registered, or null when
        // none is.
        return copy.size() > 0 ? copy.get(copy.size() - 1) : null;
    }

    public static void exitApp() {
        finishAll();
        // The process is killed right after the finish requests are made, without waiting for the
        // activities to be destroyed.
        Process.killProcess(Process.myPid());
    }

    public int dip2px(int px) {
        final float scale = this.getResources().getDisplayMetrics().density;
        // Multiplies by screen density and rounds half up; at density 1.5 an input of 15 gives
        // (int)(22.5 + 0.5) = 23.
        return (int) (px * scale + 0.5f);
    }

    public int px2dip(int dp) {
        final float scale = this.getResources().getDisplayMetrics().density;
        // Divides by density with the same rounding; at density 1.5 an input of 30 gives (int)(20
        // + 0.5) = 20.
        return (int) (dp / scale + 0.5f);
    }

    public int getDimens(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public int getColorByResId(int resId) {
        return getResources().getColor(resId);
    }

    public ColorStateList getColorStateListByResId(int resId) {
        return getResources().getColorStateList(resId);
    }

    /**
     * 初始化SharePreferences
     */
    public void initSharedPreferences() {
        mUserSp = getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        // One editor is created and kept for the activity's life; changes made through it take
        // effect only after commit or apply.
        mUserEdit = mUserSp.edit();
    }

    public String getStrText(int resIdName) {
        return getString(resIdName);
    }

    public void loadIntent(Class<?> cls) {
        final Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    public void loadIntent(Context packageContext, Class<?> cls) {
        final Intent intent = new Intent(packageContext, cls);
        startActivity(intent);
    }

    public void loadIntentFlag(Class<?> cls) {
        final Intent intent = new Intent(this, cls);
        // REORDER_TO_FRONT brings an existing instance of cls to the top of the task instead of
        // creating a new one, if one is present.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void loadIntentWithFlagAndExtras(Class<? extends Activity> cls, int flags, Bundle extras) {
        final Intent intent = new Intent(this, cls);
        intent.setFlags(flags);
        intent.putExtras(extras);
        startActivity(intent);
    }

    public void loadIntentWithExtras(Class<? extends Activity> cls, Bundle extras) {
        final Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 弹出BaseDialog
     */
    public void showBaseDialog(Dialog dlg) {
        // Shown only while the activity is not finishing and onDestroy has not run; these dialogs
        // are not added to mDialogs, so they neither hold back nor release the pending runnables.
        if (!isFinishing() && !mIsDestroyed) {
            dlg.show();
        }
    }
    
    /**
     * 判断网络是否可用
     * @return boolean true:可用
     */
    public boolean isNetworkConnected() {
        return NetManager.getInstance().isNetConnected();
    }
    
}
