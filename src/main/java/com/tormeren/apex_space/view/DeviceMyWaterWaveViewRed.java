/*
 * Animates rings that start at the centre, grow by speed on each frame, thicken from minWidth to
 * maxWidth, and fade in and back out as they near maxRadius, with an optional filled circle on top
 * at the centre. onLayout sets the centre and maxRadius. onDraw calls updateWaves to advance the
 * rings, draws them, then schedules itself again after 25 ms. The waves list holds the newest ring
 * at index 0 and the oldest at the end, and setters that change geometry or parameters clear it so
 * rings restart from the centre.
 */
package com.tormeren.apex_space.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 雷达动画
 */
public class DeviceMyWaterWaveViewRed extends View {

    /**
     * 中心坐标X
     */
    private float centerX;
    /**
     * 中心坐标Y
     */
    private float centerY;
    /**
     * 中心坐标圆半径
     */
    private float fillRadius;
    /**
     * 中心坐标圆的颜色
     */
    private int waveColor;

    /**
     * 波纹的最大半径
     */
    private float maxRadius;
    /**
     * 波纹间距
     */
    private float spacing;
    /**
     * 波纹扩散速度
     */
    private float speed;
    /**
     * 波纹的最小宽度
     */
    private float minWidth;
    /**
     * 波纹的最大宽度
     */
    private float maxWidth;

    /**
     * 是否充满整个View
     */
    private boolean fillAll = false;

    /**
     * 波纹线条画笔
     */
    private final Paint strokePaint;
    /**
     * 波纹中心圆填充画笔
     */
    private final Paint fillPaint;
    /**
     * 波纹
     */
    private final List<Wave> waves;
    /**
     * 动画渐变效果
     */
    private Interpolator interpolator = new CycleInterpolator(0.5f);
    /**
     * 废弃的波纹，用于复用
     */
    private Wave recycledWave;

    /**
     * The paints and the list are built before initParams because setWaveParams sets fillPaint's
     * colour and clears waves.
     */
    public DeviceMyWaterWaveViewRed(Context context) {
        super(context);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        fillAll = false;
        waves = new ArrayList<Wave>();
        initParams();
    }

    public DeviceMyWaterWaveViewRed(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        fillAll = false;
        waves = new ArrayList<Wave>();
        initParams();
    }

    private void initParams() {
        setWaveParams(60, 2, 1, 5, Color.RED);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // getWidth()/2 is integer division, so for an odd width the centre is truncated half a
        // pixel to the left.
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        float max = maxRadius;
        // For a 400 by 300 view the centre is (200, 150). fillAll gives sqrt(200²+150²) = 250,
        // reaching the corners; otherwise the radius is 150, the distance to the nearer edge.
        if (fillAll) {
            max = (float)Math.sqrt(centerX * centerX + centerY * centerY);
        } else {
            max = Math.min(centerX, centerY);
        }
        // Waves are cleared only when the radius actually changes, so a relayout at the same size
        // keeps the animation going.
        if (maxRadius != max) {
            maxRadius = max;
            clearWaves();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        updateWaves();

        for (Wave wave : waves) {
            strokePaint.setColor(wave.color);
            strokePaint.setStrokeWidth(wave.width);
            canvas.drawCircle(centerX, centerY, wave.radius, strokePaint);
        }

        // Drawn after the rings so it sits on top of them, in fillPaint's colour, which
        // setWaveColor sets.
        if (fillRadius > 0) {
            canvas.drawCircle(centerX, centerY, fillRadius, fillPaint);
        }


        // Self-scheduling keeps frames coming roughly every 25 ms plus draw time for as long as
        // the view is drawn.
        postInvalidateDelayed(25);
    }

    /**
     * 更新波纹半径：{@link Wave#radius} 宽度：{@link Wave#width} 颜色：{@link Wave#color}
     */
    private void updateWaves() {
        final List<Wave> waves = this.waves;
        Wave inputWave = waves.isEmpty() ? null : waves.get(0);

        // A new ring starts when the list is empty or the newest ring has grown by spacing; with
        // spacing 60 and speed 2, that is every 30 frames.
        if (inputWave == null || inputWave.radius >= spacing) {
            // A parked ring is reused if present, after reset puts its radius, width and colour
            // back to starting values.
            if (recycledWave != null) {
                inputWave = recycledWave;
                recycledWave = null;
                inputWave.reset();
            } else {
                inputWave = new Wave();
            }

            waves.add(0, inputWave);
        }

        final float min = minWidth;
        final float range = maxWidth - minWidth;
        final int size = waves.size();
        Wave wave;
        for (int i = 0; i < size; ++i) {
            wave = waves.get(i);

            // rate is the ring's progress toward maxRadius, read before the radius grows, and
            // clamped at 1 so rings past the edge keep maxWidth.
            float rate = wave.radius / maxRadius;
            if (rate > 1) {
                rate = 1;
            }

            // For example, with the default widths and rate 0.5, width = 1 + 0.5 * 4 = 3.
            wave.width = min + rate * range;
            wave.radius += speed;

            // 0 ~ 255
            final int alpha = (int)(255 * interpolator.getInterpolation(rate));
            // Puts the computed alpha in the top byte and keeps waveColor's red, green and blue.
            wave.color = (alpha << 24) | (waveColor & 0x00FFFFFF);
        }

        // Only the oldest ring is checked. It is removed once its outer edge, radius plus half the
        // stroke width, passes maxRadius, so at most one ring leaves per frame.
        wave = waves.get(size - 1);
        if (wave.radius > maxRadius + wave.width / 2f) {
            waves.remove(size - 1);
        }
    }

    /**
     * 设置 View 是否整个 View 都绘制，默认为中心点到水平边的距离
     */
    public void setFillAllView(boolean fillAll) {
        this.fillAll = fillAll;
        // maxRadius follows fillAll in onLayout, so a laid-out view lays out again.
        requestLayout();
        // Clearing restarts the rings from the centre once the new radius is in place.
        clearWaves();
    }

    /**
     * 清理波纹
     */
    public void clearWaves() {
        // postInvalidate schedules a redraw and, unlike invalidate, may be called from a thread
        // other than the UI thread.
        this.waves.clear();
        postInvalidate();
    }

    /**
     * 设置数据动画效果波源图形填充半径
     */
    public void setFillWaveSourceShapeRadius(float radius){
        // No redraw is requested here; the new radius shows on the next frame of the running loop,
        // and a value of 0 or less hides the centre circle.
        fillRadius = radius;
    }

    /**
     * 设置波纹参数<br>
     * 默认值：spacing = 60, speed = 2, minWidth = 1, maxWidth = 5, color = Color.RED
     *
     * @param space
     *          波纹间距
     * @param speed
     *          波纹扩散速度
     * @param minWidth
     *          波纹的最小宽度
     * @param maxWidth
     *          波纹的最大宽度
     * @param color
     *          波纹的颜色
     */
    public void setWaveParams(float space, float speed, float minWidth, float maxWidth, int color) {
        spacing = space;
        this.speed = speed;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;

        // The colour is set before clearing, so the next ring created takes the new colour in
        // reset.
        setWaveColor(color);
        clearWaves();
    }

    /**
     * 设置波纹的效果颜色
     */
    public void setWaveColor(int color) {
        waveColor = color;
        // fillPaint takes the colour as given, alpha included, while the rings get their alpha
        // from updateWaves.
        fillPaint.setColor(waveColor);
    }

    /**
     * 波纹对象
     */
    class Wave {
        public float radius, width;
        public int color;

        public Wave() {
            reset();
        }

        /**
         * Reads the enclosing view's current minWidth and waveColor, so a reused ring starts
         * exactly like a fresh one.
         */
        public void reset() {
            radius = 0;
            width = minWidth;
            color = waveColor;
        }

        @Override
        public String toString() {
            return "Wave [radius=" + radius + ", width=" + width + ", color=" + color + "]";
        }

    }
}
