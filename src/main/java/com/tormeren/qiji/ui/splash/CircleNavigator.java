/*
 * A MagicIndicator navigator drawn as a row of dots: onMeasure sizes the row from count, radius
 * and spacing, onDraw paints the current index in the selected colour, and onTouchEvent maps a
 * tap's x to the nearest dot. Only onPageSelected moves the highlight; scroll callbacks are
 * ignored, so it jumps rather than slides. The colour and spacing setters don't redraw, so they
 * belong before the first draw.
 */
package com.tormeren.qiji.ui.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * A row of dots, one per guide page: the current page's dot in the selected colour; a tap on a
 * dot reports its index.
 */
public class CircleNavigator extends View implements IPagerNavigator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private int selectedColor;
    private int normalColor;
    private int spacing;
    private int count;
    private int current;
    private OnCircleClickListener clickListener;

    public CircleNavigator(Context context) {
        super(context);
        // 3dp radius in pixels, truncated to int.
        radius = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void setSelectedCircleColor(int color) {
        selectedColor = color;
    }

    public void setNormalCircleColor(int color) {
        normalColor = color;
    }

    public void setCircleSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setCircleCount(int count) {
        this.count = count;
        requestLayout();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: 4 dots, radius 9px, spacing 20px, no padding gives 4 * 18 + 3 * 20 = 132px;
        // with zero dots the spacing term stays 0.
        int width = count * 2 * radius + Math.max(0, count - 1) * spacing + getPaddingLeft() + getPaddingRight();
        // Height ignores vertical padding; resolveSize lets an exact or at-most parent spec
        // override these sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(2 * radius, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? selectedColor : normalColor);
            canvas.drawCircle(centerX(i), getHeight() / 2f, radius, paint);
        }
    }

    private float centerX(int i) {
        // Example with radius 9 and spacing 20: dot 0 at 9, dot 1 at 47, dot 2 at 85 past the left
        // padding.
        return getPaddingLeft() + radius + i * (2 * radius + spacing);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null && count > 0) {
            int step = 2 * radius + spacing;
            // Adding half the spacing splits each gap evenly between its two dots. Example: step
            // 38, spacing 20, x = 60 gives (60 + 10) / 38 = 1.84, truncated to dot 1; taps past
            // either end are clamped to the first or last dot.
            int index = (int) ((event.getX() - getPaddingLeft() + spacing / 2f) / step);
            clickListener.onClick(Math.max(0, Math.min(count - 1, index)));
        }
        // Consumes every touch so the ACTION_UP arrives here; an up after a drag is reported as a
        // tap too.
        return true;
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        // No bounds check: an index outside 0 to count - 1 simply highlights no dot.
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
