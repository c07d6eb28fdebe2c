package com.galnetia.pulseflex.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galnetia.pulseflex.R;

/**
 * Draws the most recent microphone amplitudes as bars mirrored about the middle line, newest at
 * the right. updateAmplitude may be called from any thread.
 */
public class WaveformView extends View {

	/** Number of amplitudes shown across the width. */
	private static final int SAMPLE_COUNT = 50;
	/** Loudest amplitude SoundMeter reports: the largest 16-bit sample over its 2700 divisor. */
	private static final float MAX_AMPLITUDE = 32767 / 2700f;

	private final float[] mAmplitudes = new float[SAMPLE_COUNT];
	/** Index in mAmplitudes where the next amplitude is written. */
	private int mNext;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(context.getResources().getColor(R.color.color_ea2839));
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Adds the newest amplitude (0 to about 12, as SoundMeter gives it) and redraws.
	 */
	public void updateAmplitude(float amplitude) {
		synchronized (mAmplitudes) {
			mAmplitudes[mNext] = Math.min(1f, amplitude / MAX_AMPLITUDE);
			mNext = (mNext + 1) % SAMPLE_COUNT;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = (float) getWidth() / SAMPLE_COUNT;
		float middle = getHeight() / 2f;
		mPaint.setStrokeWidth(Math.max(1f, step / 2));
		canvas.drawLine(0, middle, getWidth(), middle, mPaint);
		synchronized (mAmplitudes) {
			for (int i = 0; i < SAMPLE_COUNT; i++) {
				float level = mAmplitudes[(mNext + i) % SAMPLE_COUNT];
				float x = step * i + step / 2;
				float half = level * middle;
				canvas.drawLine(x, middle - half, x, middle + half, mPaint);
			}
		}
	}
}
