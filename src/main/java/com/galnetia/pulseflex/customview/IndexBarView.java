/*
 * Draws a vertical strip of section labels and turns touches on it into section selections passed
 * to an IIndexBarFilter. setData must run before the view is measured or drawn, because onMeasure
 * and onDraw read the paint and both lists it sets. The item texts sit in one list, and the
 * section list holds positions into it, one per label in top-to-bottom order. onTouchEvent uses
 * contains to test the point, then filterListItem converts the Y into a section index and calls
 * filterList with that section's position and text.
 */
package com.galnetia.pulseflex.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnetia.pulseflex.R;

import java.util.List;

public class IndexBarView extends View {

    Context mContext;
    float mSideIndexY;
    float mIndexbarMargin;
    /**
     * Label texts, indexed by the positions stored in mListSections.
     */
    List<String> mListItems;
    /**
     * One entry per drawn label, each a position into mListItems; its size sets both the slice
     * count and the measured height.
     */
    public List<Integer> mListSections;
    Paint mIndexPaint;
    IIndexBarFilter mIndexBarFilter;
    boolean mIsIndexing = false;
    /**
     * -1 means no section is selected; DOWN outside the bar, MOVE outside while indexing, and UP
     * all reset it.
     */
    int mCurrentSectionPosition = -1;
    private int letterSpace = 0;
    private int letterColor = 0;
    private int letterTextSize = 0;

    public IndexBarView(Context context) {
        super(context);
        mContext = context;
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.SideBar);

        // Attribute index 0 is the gap added to each label's baseline and to the per-label height
        // in onMeasure, defaulting to 6 px.
        letterSpace = a.getDimensionPixelSize(0, 6);

        letterColor = a.getColor(2,
                context.getResources().getColor(R.color.color_000000));

        letterTextSize = a.getDimensionPixelSize(3, 12);
        a.recycle();

        mContext = context;
    }

    /**
     * No styled attributes are read here, so spacing, color and text size keep their initial value
     * of 0.
     */
    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void setData(PinnedHeaderListView pinnedHeaderListView,
                        List<String> listItems, List<Integer> listSections) {
        mListItems = listItems;
        mListSections = listSections;
        // PinnedHeaderListView is assignable to IIndexBarFilter, so the list view receives every
        // section selection through filterList.
        mIndexBarFilter = pinnedHeaderListView;

        mIndexbarMargin = mContext.getResources().getDimension(
                R.dimen.index_bar_view_margin);
        mIndexPaint = new Paint();
        mIndexPaint.setColor(letterColor);
        mIndexPaint.setAntiAlias(true);
        mIndexPaint.setTextSize(letterTextSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn unless there are at least two sections.
        if (mListSections != null && mListSections.size() > 1) {
            // The height is split into equal integer slices; for example, 260 px and 26 sections
            // give 10 px each.
            int sectionHeight = getHeight() / mListSections.size();
            Paint.FontMetricsInt fontMetricsInt = mIndexPaint.getFontMetricsInt();

            for (int i = 0; i < mListSections.size(); i++) {
                // Centers the label by taking half its measured text width away from the middle of
                // the view.
                int xPos = getWidth() / 2
                        - (int) (mIndexPaint.measureText(getSectionText(mListSections
                        .get(i)))) / 2;

                int yPos = (i * sectionHeight + sectionHeight
                        + (i * sectionHeight) - fontMetricsInt.bottom - fontMetricsInt.top) / 2;//测试偏移

                // The baseline is the slice midpoint plus letterSpace: (i*h + h + i*h)/2 + gap, so
                // h=10, i=2 and gap 6 give (20+10+20)/2 + 6 = 31.
                String tempString = getSectionText(mListSections.get(i));
                // ***Draw character here.***

                // 绘制出文字居中显示
                canvas.drawText(tempString, xPos,
                        (i * sectionHeight + sectionHeight + (i * sectionHeight)) / 2
                                + letterSpace, mIndexPaint);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * The argument is a position into mListItems, not an index into mListSections.
     */
    public String getSectionText(int sectionPosition) {
        return mListItems.get(sectionPosition);
    }

    /**
     * Uses the view's left and top, which are in the parent's coordinates, and checks no right
     * edge, so any x at or past the left is accepted.
     */
    boolean contains(float x, float y) {
        if (x >= getLeft() && y >= getTop()
                && y <= getTop() + getMeasuredHeight())
            return true;
        return false;
    }

    void filterListItem(float sideIndexY) {
        mSideIndexY = sideIndexY;
        // The slice height is (measured height - 2*margin) / count, and the cast truncates toward
        // zero. With top 0, margin 10, height 280 and 26 sections, each slice is 10, so y=45 gives
        // 3.5 → 3 and y=5 gives -0.5 → 0.
        mCurrentSectionPosition = (int) ((mSideIndexY - getTop() - mIndexbarMargin) / ((getMeasuredHeight() - (2 * mIndexbarMargin)) / mListSections
                .size()));

        // Indices past either end produce no callback.
        if (mCurrentSectionPosition >= 0 && mCurrentSectionPosition < mListSections.size()) {
            int sectionPosition = mListSections.get(mCurrentSectionPosition);
            String sectionText = mListItems.get(sectionPosition);

            mIndexBarFilter.filterList(mSideIndexY, sectionPosition,
                    sectionText);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN inside the bar starts indexing and consumes the event. One outside
                // returns false, so by standard Android dispatch the rest of that gesture is not
                // delivered here.
                if (contains(event.getX(), event.getY())) {
                    mIsIndexing = true;
                    filterListItem(event.getY());
                    return true;
                }
                mCurrentSectionPosition = -1;
                break;
            // A MOVE that leaves the bar clears the selection but keeps mIsIndexing set, so coming
            // back into the bar resumes selecting.
            case MotionEvent.ACTION_MOVE:
                if (mIsIndexing) {
                    if (contains(event.getX(), event.getY())) {
                        filterListItem(event.getY());
                        return true;
                    }
                    mCurrentSectionPosition = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsIndexing) {
                    mIsIndexing = false;
                    mCurrentSectionPosition = -1;
                }
                break;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 测量提供的宽度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        // 测量提供的高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        // The width of the first section's label plus letterSpace serves as both the bar's width
        // and each label's height; it needs at least one section.
        float indexItemHeight = mIndexPaint.measureText(mListItems.get(mListSections.get(0)))+ letterSpace;

        // Under UNSPECIFIED neither branch runs, so the width stays 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // 测量父视图的最大长度
        else if (widthMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than...
            width = (int) indexItemHeight + getPaddingLeft() + getPaddingRight();
        }

        // 父视图最大高度
        if (heightMode == MeasureSpec.EXACTLY) {
            // Parent has told us how big to be. So be it.
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {

            // The cast binds to indexItemHeight before the multiply. A 14.6 px label plus a gap of
            // 6 gives 20 px, and 26 sections give 520 plus vertical padding.
            height = (int) indexItemHeight * mListSections.size()
                    + getPaddingBottom() + getPaddingTop();
        }

        // The margin is added in every mode, so under EXACTLY the measured height is the given
        // size plus the margin.
        setMeasuredDimension(width, (int) (height + mIndexbarMargin));

    }

}
