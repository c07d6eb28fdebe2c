package com.galnetia.pulseflex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnetia.pulseflex.R;

/**
 * ListView with a pull-down refresh header (always list position 0, so data rows start at 1) and
 * a load-more footer. Scrolling to the footer loads the next page while the last result filled a
 * page.
 */
public class SLAutoListView extends ListView implements AbsListView.OnScrollListener {

	/** A result of fewer rows than this was the last page. */
	private static final int PAGE_SIZE = 10;
	/** The header follows the finger at this fraction of the pull. */
	private static final float PULL_RATIO = 0.5f;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private static final String TEXT_PULL = "Pull down to refresh";
	private static final String TEXT_RELEASE = "Release to refresh";
	private static final String TEXT_REFRESHING = "Refreshing...";

	private View mHeader;
	private ImageView mArrow;
	private View mRefreshing;
	private TextView mTip;
	private int mHeaderHeight;

	private View mFooterContent;
	private View mMore;
	private View mLoading;
	private View mLoadFull;
	private View mNoData;

	private OnRefreshListener mOnRefreshListener;
	private OnLoadListener mOnLoadListener;
	private boolean mIsHaveRefresh = true;
	private boolean mIsLoading;
	/** True until a result says another page may follow. */
	private boolean mIsLoadFull = true;
	/** Rows of the last result; -1 before any. */
	private int mResultSize = -1;

	private int mState = STATE_IDLE;
	private boolean mIsRecording;
	private float mStartY;

	public SLAutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeader = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		mArrow = (ImageView) mHeader.findViewById(R.id.arrow);
		mRefreshing = mHeader.findViewById(R.id.imgrefreshing);
		mTip = (TextView) mHeader.findViewById(R.id.tip);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		setHeaderPadding(-mHeaderHeight);
		addHeaderView(mHeader, null, false);

		View footer = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
		// A GONE footer row would keep its height, so its content is what gets hidden.
		mFooterContent = ((ViewGroup) footer).getChildAt(0);
		mMore = footer.findViewById(R.id.more);
		mLoading = footer.findViewById(R.id.loading);
		mLoadFull = footer.findViewById(R.id.loadFull);
		mNoData = footer.findViewById(R.id.noData);
		addFooterView(footer, null, false);
		refreshFooter();

		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	/**
	 * @param isHaveRefresh false keeps the header row collapsed and ignores pulls
	 */
	public void setIsHaveRefresh(boolean isHaveRefresh) {
		mIsHaveRefresh = isHaveRefresh;
	}

	/**
	 * Shows or hides the footer's content.
	 */
	public void setFooterVisible(int visibility) {
		mFooterContent.setVisibility(visibility);
	}

	/**
	 * Takes the row count of the result that just arrived, which also ends a load: 0 means no
	 * data, fewer than a page means everything is loaded, a full page means more may follow.
	 */
	public void setResultSize(int resultSize) {
		mResultSize = resultSize;
		mIsLoadFull = resultSize < PAGE_SIZE;
		mIsLoading = false;
		refreshFooter();
	}

	public void onRefreshComplete() {
		mState = STATE_IDLE;
		refreshHeader(0);
	}

	public void onLoadComplete() {
		mIsLoading = false;
		refreshFooter();
	}

	private void refreshFooter() {
		mLoading.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
		mMore.setVisibility(!mIsLoading && !mIsLoadFull ? View.VISIBLE : View.GONE);
		mLoadFull.setVisibility(!mIsLoading && mIsLoadFull && mResultSize > 0 ? View.VISIBLE : View.GONE);
		mNoData.setVisibility(!mIsLoading && mResultSize == 0 ? View.VISIBLE : View.GONE);
	}

	private void setHeaderPadding(int top) {
		mHeader.setPadding(mHeader.getPaddingLeft(), top, mHeader.getPaddingRight(),
				mHeader.getPaddingBottom());
	}

	/**
	 * Shows the header for the current state; pull is how far the header has been drawn down.
	 */
	private void refreshHeader(int pull) {
		switch (mState) {
		case STATE_IDLE:
			setHeaderPadding(-mHeaderHeight);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(0);
			mRefreshing.setVisibility(View.GONE);
			mTip.setText(TEXT_PULL);
			break;
		case STATE_PULL:
		case STATE_RELEASE:
			setHeaderPadding(pull - mHeaderHeight);
			mArrow.setVisibility(View.VISIBLE);
			mArrow.setRotation(mState == STATE_RELEASE ? 180 : 0);
			mRefreshing.setVisibility(View.GONE);
			mTip.setText(mState == STATE_RELEASE ? TEXT_RELEASE : TEXT_PULL);
			break;
		case STATE_REFRESHING:
			setHeaderPadding(0);
			mArrow.setVisibility(View.GONE);
			mRefreshing.setVisibility(View.VISIBLE);
			mTip.setText(TEXT_REFRESHING);
			break;
		}
	}

	/**
	 * The collapsed header has no height and may not be laid out, so the list is at its top when
	 * its first data row shows in full.
	 */
	private boolean isAtTop() {
		View first = getChildAt(0);
		return getFirstVisiblePosition() <= 1 && (first == null || first.getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mIsRecording = isAtTop();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsHaveRefresh || mState == STATE_REFRESHING) {
				break;
			}
			// A pull starts once the list is scrolled to its top.
			if (!mIsRecording && isAtTop()) {
				mIsRecording = true;
				mStartY = ev.getY();
			}
			if (mIsRecording) {
				int pull = (int) ((ev.getY() - mStartY) * PULL_RATIO);
				if (pull > 0) {
					mState = pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
					refreshHeader(pull);
				} else if (mState != STATE_IDLE) {
					mState = STATE_IDLE;
					refreshHeader(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsRecording = false;
			if (mState == STATE_RELEASE) {
				mState = STATE_REFRESHING;
				refreshHeader(0);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else if (mState == STATE_PULL) {
				mState = STATE_IDLE;
				refreshHeader(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page is asked for when scrolling stops with the footer in view, the footer is
		// shown, the last page was full and no load is running.
		if (scrollState == SCROLL_STATE_IDLE && mOnLoadListener != null && !mIsLoading && !mIsLoadFull
				&& mFooterContent.getVisibility() == View.VISIBLE
				&& getLastVisiblePosition() == getCount() - 1) {
			mIsLoading = true;
			refreshFooter();
			mOnLoadListener.onLoad();
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
