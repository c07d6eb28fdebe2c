package com.galnetia.pulseflex.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView that pins the current section's letter over its top and draws an index bar at its
 * right edge. Touching the bar jumps to the touched section and shows its letter large in the
 * middle of the list.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {

	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;

	private IPinnedHeader mAdapter;
	private TextView mHeaderView;
	private boolean mHeaderVisible;
	private IndexBarView mIndexBarView;
	private boolean mIndexBarVisibility = true;
	/** Letter of the section last touched on the index bar. */
	private String mPreviewText;
	private final Paint mPreviewBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPreviewTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mPreviewRect = new RectF();

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderView.setBackgroundColor(Color.LTGRAY);
		mHeaderView.setTextColor(Color.BLACK);
		mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderView.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		mHeaderView.setPadding(padding * 2, padding, padding, padding);

		mPreviewBgPaint.setColor(0x99000000);
		mPreviewTextPaint.setColor(Color.WHITE);
		mPreviewTextPaint.setTextAlign(Paint.Align.CENTER);
		mPreviewTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics()));
	}

	/**
	 * The adapter must implement IPinnedHeader.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = (IPinnedHeader) adapter;
		super.setAdapter(adapter);
	}

	/**
	 * Takes the index bar (set up with setData) that this list lays out at its right and draws.
	 */
	public void setIndexBarView(IndexBarView indexBarView) {
		mIndexBarView = indexBarView;
		requestLayout();
	}

	public void setIndexBarVisibility(boolean isVisible) {
		mIndexBarVisibility = isVisible;
		invalidate();
	}

	/**
	 * Pins the letter of the section holding the given first visible position, or hides the pinned
	 * header when the adapter says so.
	 */
	public void configureHeaderView(int position) {
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mHeaderView.setText(getSectionText(position));
			mAdapter.configurePinnedHeader(mHeaderView, position);
			measureHeader();
			mHeaderVisible = true;
			break;
		}
		invalidate();
	}

	/**
	 * Text of the last section row at or before position.
	 */
	private String getSectionText(int position) {
		String text = "";
		for (int sectionPosition : mIndexBarView.mListSections) {
			if (sectionPosition <= position) {
				text = mIndexBarView.getSectionText(sectionPosition);
			}
		}
		return text;
	}

	private void measureHeader() {
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mIndexBarView != null) {
			measureChild(mIndexBarView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		measureHeader();
		if (mIndexBarView != null) {
			mIndexBarView.layout(getMeasuredWidth() - mIndexBarView.getMeasuredWidth(), 0,
					getMeasuredWidth(), mIndexBarView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			mHeaderView.draw(canvas);
		}
		if (mIndexBarView != null && mIndexBarVisibility) {
			canvas.save();
			canvas.translate(mIndexBarView.getLeft(), mIndexBarView.getTop());
			mIndexBarView.draw(canvas);
			canvas.restore();
			// The touched letter is shown large in the middle while the bar is held.
			if (mIndexBarView.mIsIndexing && mPreviewText != null) {
				float size = mPreviewTextPaint.getTextSize() * 1.6f;
				mPreviewRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2,
						(getHeight() + size) / 2);
				canvas.drawRoundRect(mPreviewRect, size / 8, size / 8, mPreviewBgPaint);
				Paint.FontMetrics metrics = mPreviewTextPaint.getFontMetrics();
				canvas.drawText(mPreviewText, mPreviewRect.centerX(),
						mPreviewRect.centerY() - (metrics.ascent + metrics.descent) / 2, mPreviewTextPaint);
			}
		}
	}

	/**
	 * Touches that begin on the index bar are its own.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIndexBarView != null && mIndexBarVisibility && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& mIndexBarView.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mIndexBarView != null && mIndexBarVisibility) {
			boolean wasIndexing = mIndexBarView.mIsIndexing;
			if (mIndexBarView.onTouchEvent(ev) || wasIndexing) {
				invalidate();
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void filterList(float sideIndexY, int itemPosition, String itemText) {
		mPreviewText = itemText;
		setSelection(itemPosition);
		invalidate();
	}

	/**
	 * Implemented by the adapter of a PinnedHeaderListView.
	 */
	public interface IPinnedHeader {
		/**
		 * @return 0 to hide the pinned header at this first visible position, 1 to show it
		 */
		int getPinnedHeaderState(int position);

		/**
		 * Lets the adapter dress the pinned header for this first visible position.
		 */
		void configurePinnedHeader(View header, int position);
	}
}
