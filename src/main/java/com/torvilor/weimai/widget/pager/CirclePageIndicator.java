/*
 * Draws one outlined dot per ViewPager page and a filled dot for the current page. It registers
 * itself as the pager's page-change listener and watches the adapter for data changes. Page count
 * is read from the pager's adapter on every measure and draw, so a data change triggers a new
 * layout and redraw. The scroll callbacks update currentPage, scrollPage and pageOffset, and
 * onDraw places the filled dot from them.
 */
package com.torvilor.weimai.widget.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点页码指示器：每页一个空心圆点，当前页为实心圆点。
 * snap 为 true 时实心圆点在翻页完成后才移动，否则跟随滑动。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int currentPage;
    /**
     * Page index and fraction from the last onPageScrolled call, used to place the filled dot
     * while swiping when snap is off.
     */
    private int scrollPage;
    private float pageOffset;
    private boolean snap = false;

    /**
     * Re-measures because the page count sets the width, and redraws the dots.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Dot radius is 3dp; at density 2 it is 6px.
        radius = 3 * density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(0xFFFFFFFF);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFFFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        // Unregisters from the previous adapter first so an old pager's data changes no longer
        // reach this view.
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
            observedAdapter = null;
        }
        viewPager = pager;
        if (pager != null) {
            // setOnPageChangeListener keeps a single listener, so this replaces any listener set
            // on the pager through the same method.
            pager.setOnPageChangeListener(this);
            observedAdapter = pager.getAdapter();
            if (observedAdapter != null) {
                observedAdapter.registerDataSetObserver(dataSetObserver);
            }
            // Both positions start at the pager's current item so the filled dot is correct before
            // any scroll event.
            currentPage = pager.getCurrentItem();
            scrollPage = currentPage;
        }
        requestLayout();
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Width is one diameter per dot plus one diameter gap between dots, plus 1px; with 3 pages
        // and a 6px radius this is 36 + 24 + 1 = 61px plus padding. Zero pages give only the
        // padding plus 1px.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius
                * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Dot centers are four radii apart, which is a diameter of dot plus a diameter of gap,
        // matching onMeasure.
        float distance = radius * 4;
        float totalWidth = (count - 1) * distance;
        // Centers the row; with 3 dots, a 6px radius and a width of 100px: total 48, start 26,
        // centers at 26, 50 and 74.
        float startX = (getWidth() - totalWidth) / 2;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * distance, centerY, radius, strokePaint);
        }
        // With snap the dot jumps to the selected page; otherwise it slides, so scrollPage 1 with
        // offset 0.5 puts it halfway between the second and third dots.
        float filled = snap ? currentPage : scrollPage + pageOffset;
        canvas.drawCircle(startX + filled * distance, centerY, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        scrollPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling stops, currentPage is read again from the pager so the snapped dot
        // matches the page that was settled on.
        if (state == ViewPager.SCROLL_STATE_IDLE && viewPager != null) {
            currentPage = viewPager.getCurrentItem();
            invalidate();
        }
    }
}
