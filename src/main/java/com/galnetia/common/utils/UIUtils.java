/*
 * Static helpers for UI work that read the application context, main thread id, handler and looper
 * from GalnetiaBaseApplication. The posting helpers return false, or do nothing, when no main
 * handler exists. The resource getters return 0 or null when no resources can be reached. The two
 * toast methods reuse one shared Toast on the main thread, so a new message replaces the text of
 * the current toast instead of queuing another.
 */
package com.galnetia.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.galnetia.common.manager.GalnetiaBaseApplication;

public class UIUtils {

	/**
	 * 提供全局的Context环境
	 * 
	 * @return
	 */
	public static Context getContext() {
		return GalnetiaBaseApplication.getApplication();
	}


	/**
	 * 获取主线程的id
	 * 
	 * @return
	 */
	public static int getMainThreadId() {
		return GalnetiaBaseApplication.getMainThreadId();
	}
	
	/**
	 * 获取主线程
	 * 
	 * @return
	 */
	public static Thread getMainThread() {
		return GalnetiaBaseApplication.getMainThread();
	}
	
	/**
	 * 判断是否运行在主线程
	 * 
	 * @return
	 */
	public static boolean isRunInMainThread(){
		// This compares the kernel thread id of the caller with the stored main thread id, not
		// Thread objects.
		return android.os.Process.myTid() == getMainThreadId();
	}

	/**
	 * 获取主线程上的Handler
	 * 
	 * @return
	 */
	public static Handler getMainThreadHandler() {
		return GalnetiaBaseApplication.getMainHandler();
	}

	public static Looper getMainThreadLooper(){
		return GalnetiaBaseApplication.getMainThreadLooper();
	}
	
	/**
	 * A false result can mean either that there is no handler or that Handler.post rejected the
	 * runnable.
	 */
	public static boolean post(Runnable runnable) {
		Handler handler = getMainThreadHandler();
		boolean result = false;
		if(handler != null){
			result = handler.post(runnable);
		}
		return result;
	}
	
	public static boolean postDelayed(Runnable runnable,long delayMillis) {
		Handler handler = getMainThreadHandler();
		boolean result = false;
		if(handler != null){
			result =  handler.postDelayed(runnable, delayMillis);
		}
		return result;
	}
	
	/**
	 * The runnable runs before messages already queued on the main looper.
	 */
	public static boolean postAtFrontOfQueue(Runnable runnable) {
		Handler handler = getMainThreadHandler();
		boolean result = false;
		if(handler != null){
			result = handler.postAtFrontOfQueue(runnable);
		}
		return result;
	}
	
	public static void removeCallbacks(Runnable runnable) {
		Handler handler = getMainThreadHandler();
		if(handler != null){
			handler.removeCallbacks(runnable);
		}
	}
	
	/**
	 * 让当前的runnable在主线程中运行
	 * 
	 * @param runnable
	 */
	public static synchronized void runInMainThread(Runnable runnable) {
		// The lock is on UIUtils.class. On the main thread the runnable runs synchronously while
		// the lock is held. On other threads it is only queued, and the call returns without
		// waiting.
		if (isRunInMainThread()) {
			// 如果当前已经是主线程,直接执行
			runnable.run();
		} else {
			//让runnable再主线程中执行
			post(runnable);
		}
	}
	
	/**
	 * This overload always posts, even from the main thread, so a delay of 0 still defers the
	 * runnable to a later loop pass.
	 */
	public static synchronized void runInMainThread(Runnable runnable, long delayMillis) {
		postDelayed(runnable, delayMillis);
	}
	
	/**
	 * 获取资源
	 * @return
	 */
	public static  Resources getResources(){
		return getContext()!=null?getContext().getResources():null;
	}

	/**
	 * dip装换为px
	 * @param dip
	 * @return
	 */
	public static int dip2px(int dip) {
		int result = 0;
		if(getResources() != null){
			final float scale = getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds to the nearest pixel for non-negative input. At
			// density 2.75, 10 dip gives 27.5 + 0.5 = 28.
			result =  (int) (dip * scale + 0.5f);
		}
		return result;
	}

	/**
	 * px装换为dip
	 * @param px
	 * @return
	 */
	public static int px2dip(int px) {
		int result = 0;
		if(getResources() != null){
			final float scale = getResources().getDisplayMetrics().density;
			// This is the inverse of dip2px: 28 px at density 2.75 gives 10.18 + 0.5, which
			// truncates to 10.
			result =  (int) (px / scale + 0.5f);
		}
		return result;
	}

	/**
	 * 获取尺寸
	 * @param dimenId
	 * @return
	 */
	public static int getDimens(int dimenId) {
		// getDimensionPixelSize rounds the dimension to whole pixels. The 0 fallback cannot be
		// told apart from a real zero dimension.
		return getResources()!=null?getResources().getDimensionPixelSize(dimenId):0;
	}
	
	/**
	 * 获取drawable
	 * @param drawableId
	 * @return
	 */
	public static Drawable getDrawable(int drawableId) {
		return getResources()!=null?getResources().getDrawable(drawableId):null;
	}

	/**
	 * 获取bitmap
	 * @param bitmapId
	 * @return
	 */
	public static Bitmap getBitmap(int bitmapId) {
		return getResources()!=null?BitmapFactory.decodeResource(getResources(), bitmapId):null;
	}
	
	/**
	 * 获取颜色
	 * @param color
	 * @return
	 */
	public static int getColor(int color) {
		// The 0 fallback is fully transparent black as an ARGB value.
		return getResources()!=null?getResources().getColor(color):0;
	}
	
	/**
	 * 获取颜色列表
	 * @param colorId
	 * @return
	 */
	public static ColorStateList getColorStateList(int colorId) {
		return getResources()!=null?getResources().getColorStateList(colorId):null;
	}
	
	public static String getString(int stringId) {
		return getResources()!=null?getResources().getString(stringId):null;
	}
	
	public static String getString(int stringID, Object... formatAgrs){
		return getResources()!=null?getResources().getString(stringID, formatAgrs):null;
	}
	
	public static View inflate(int layoutId) {
		Context context = getContext();
		// Inflating with a null root means the layout_* attributes of the layout's root element
		// are not applied until the view is added to a parent.
		return context != null ?LayoutInflater.from(context).inflate(layoutId, null):null;
	}
	
	/**
	 * 全局土司
	 */
	private static Toast mToast;
	
	/**
	 * 安全显示一个toast（在主线程显示）
	 * @param resId
	 * @param duration
	 */
	public static void showToastSafe(final int resId, final int duration){
		// mToast is only ever created or changed on the main thread, because the other branch
		// posts the same work there.
		if(android.os.Process.myTid() == getMainThreadId()){
			if (mToast == null) {
				mToast = Toast.makeText(GalnetiaBaseApplication.getApplication(),
						resId, duration);
			} else {
				mToast.setText(resId);
				mToast.setDuration(duration);
			}
			mToast.show();
		}else{
			// The posted runnable captures resId and duration. If there is no main handler, the
			// post returns false and no toast is shown.
			post(new Runnable() {
				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(GalnetiaBaseApplication.getApplication(),
								resId, duration);
					} else {
						mToast.setText(resId);
						mToast.setDuration(duration);
					}
					mToast.show();
				}
			});
		}
	}
	
	/**
	 * 安全显示一个toast（在主线程显示）
	 * @param text
	 * @param duration
	 */
	public static void showToastSafe(final CharSequence text, final int duration){
		// This works like the resource id version, but with ready text, which the runnable
		// captures the same way.
		if(android.os.Process.myTid() == getMainThreadId()){
			if (mToast == null) {
                mToast = Toast.makeText(GalnetiaBaseApplication.getApplication(),
                        text, duration);
            } else {
                mToast.setText(text);
                mToast.setDuration(duration);
            }
			mToast.show();
		}else{
			post(new Runnable() {
				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(GalnetiaBaseApplication.getApplication(),
								text, duration);
					} else {
						mToast.setText(text);
						mToast.setDuration(duration);
					}
					mToast.show();
				}
			});
		}
	}
	
	
}
