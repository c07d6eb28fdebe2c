/*
 * Draws a red horizontal line at half of a fixed 50 px height, with three short strokes rising
 * from it to the top at the left end, the middle and the right end. init takes width from the
 * default display, so the drawing spans the screen width rather than the view's measured width.
 */
package com.galnetia.pulseflex.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.galnetia.pulseflex.R;

/** 类似  '-l-l-'的样式  设置的是最小控制的宽度*/
public class WakeUpSleepTypeView extends View{

	int width;
	int height = 50;
	int strokeWidth = 6;
	int paddingLeft = 0;

	public WakeUpSleepTypeView(Context context) {
		super(context);
		init();
	}

	public WakeUpSleepTypeView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	public WakeUpSleepTypeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With a 1080 px screen and zero padding, the line runs from 0 to 1080 at y 25, the middle
		// stroke stands at x 540, and the end strokes lean 3 px inward (half of the 6 px stroke).
		canvas.save();
		Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.color_ea2839));
		p.setStrokeWidth(strokeWidth);
		//间隔的横线
		canvas.drawLine(paddingLeft, height / 2, width-paddingLeft, height / 2, p); 
		canvas.restore();
        //左侧竖线
        canvas.drawLine(paddingLeft, height / 2, paddingLeft + strokeWidth / 2, 0, p);
        //中间竖线
        canvas.drawLine(width / 2, height / 2, width / 2, 0, p);
        //右侧竖线
        canvas.drawLine(width-paddingLeft, height / 2, width - paddingLeft - strokeWidth / 2, 0, p);
		super.onDraw(canvas);
	}

	public Bitmap getHandle(int id){
		return BitmapFactory.decodeResource(getResources(), R.drawable.music_controler_handle_small);
	}

	public void init(){
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
		width = wm.getDefaultDisplay().getWidth();
	}

	public int getW(){
		return width - paddingLeft;
	}
	
	public int getH(){
		return height;
	}
}
