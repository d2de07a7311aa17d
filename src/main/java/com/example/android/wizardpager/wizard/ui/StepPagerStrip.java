/*
 * Callers set the page count and the current page, and each setter redraws. onDraw splits the
 * width left after padding and gaps into equal segments, and the same segment width maps a tap's x
 * back to a position, clamped into range and reported when the finger lifts.
 */
package com.example.android.wizardpager.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of segments, one per wizard page: pages already passed, the current page (highlighted) and pages still
 * to come are drawn in three colours. Tapping a segment reports its position.
 */
public class StepPagerStrip extends View {
    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    private int mPageCount;
    private int mCurrentPage;
    private float mTabSpacing;
    private float mTabHeight;
    private Paint mPrevTabPaint = new Paint();
    private Paint mSelectedTabPaint = new Paint();
    private Paint mNextTabPaint = new Paint();
    private OnPageSelectedListener mOnPageSelectedListener;

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTabSpacing = 2 * density;
        // Gaps of 2dp and a height of 4dp, converted to pixels by screen density; at density 3
        // that gives 6px gaps and 12px height.
        mTabHeight = 4 * density;
        mPrevTabPaint.setColor(0xff66bb6a);
        mSelectedTabPaint.setColor(0xff1e88e5);
        mNextTabPaint.setColor(0xffbdbdbd);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        mOnPageSelectedListener = onPageSelectedListener;
    }

    public void setPageCount(int count) {
        mPageCount = count;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        invalidate();
    }

    private float tabWidth() {
        // Equal share of the inner width after mPageCount - 1 gaps; e.g. width 330px, no padding,
        // 4 pages, 6px gaps: (330 - 18) / 4 = 78px. Callers check for a zero count first.
        return (getWidth() - getPaddingLeft() - getPaddingRight() - mTabSpacing * (mPageCount - 1)) / mPageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageCount == 0) {
            return;
        }
        float width = tabWidth();
        for (int i = 0; i < mPageCount; i++) {
            float left = getPaddingLeft() + i * (width + mTabSpacing);
            canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(),
                    i < mCurrentPage ? mPrevTabPaint : (i == mCurrentPage ? mSelectedTabPaint : mNextTabPaint));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) mTabHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPageCount == 0 || mOnPageSelectedListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Inverse of the drawing layout: with 78px segments and 6px gaps, x = 100 gives 100 /
            // 84 = 1, the second segment; a tap in a gap counts for the segment to its left, and
            // the clamp maps taps in the padding to 0 or count - 1.
            int position = (int) ((event.getX() - getPaddingLeft()) / (tabWidth() + mTabSpacing));
            mOnPageSelectedListener.onPageStripSelected(Math.max(0, Math.min(mPageCount - 1, position)));
        }
        // Consuming every event, including ACTION_DOWN, is what makes the view receive the later
        // ACTION_UP.
        return true;
    }
}
