/*
 * Draws a radar face: a ring grid with cross and diagonal lines, a sweep bitmap that turns a few
 * degrees on each frame while searching, and bitmap markers at random points. onMeasure works out
 * the size-dependent fields once, and onDraw reads them, so drawing relies on a measure pass
 * having run first. While searching is true, onDraw calls invalidate at its end, which keeps
 * frames coming. setSearching switches this loop on or off.
 */
package com.tormeren.apex_space.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tormeren.device_manager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DeviceMyRadarView extends View{

    private Context context;
    private Paint paint;
    private Bitmap scanBitmap;
    /**
     * Marker bitmaps: the last marker in blipPositions is drawn with highlightBitmap and all
     * earlier ones with dotBitmap.
     */
    private Bitmap dotBitmap,highlightBitmap;
    private boolean searching = true;
    // View 宽度高度
    private int viewWidth, viewHeight;
    // View 边距
    int margin;
    // 中心坐标
    int centerX, centerY;
    // 图形最大半径
    int maxRadius;
    // 图形网格单位
    int ringUnit;
    /**
     * Grows by 5.85 on every searching frame and is not reset in this class, so the sweep resumes
     * from where it stopped.
     */
    private float rotationAngle = 0;//旋转角度
    private int blipCount = 0;//雷达点的数量
    /**
     * Each entry is "x/y" in view pixels, the top-left corner where a marker bitmap is drawn;
     * onDraw splits on "/" to read it back.
     */
    private List<String> blipPositions = new ArrayList<>();//所有雷达点的x,y坐标
    private Random random = new Random();//用于计算雷达点在所划分的雷达环中的随机位置
    long startTime = 0;


    public DeviceMyRadarView(Context context) {
        super(context);
        init(context);
    }

    public DeviceMyRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DeviceMyRadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        this.context = context;
        dotBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.apex_back));
        highlightBitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.apex_back));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The guard makes these values computed once, so later measure passes keep the first size
        // even if the spec changes.
        if (viewWidth == 0 || viewHeight == 0) {
            final int suggestWidth = getSuggestedMinimumWidth();
            final int suggestHeight = getSuggestedMinimumHeight();

            viewWidth = measureSize(widthMeasureSpec, suggestWidth);
            viewHeight = measureSize(heightMeasureSpec, suggestHeight);
            // 线圈默认边距
            margin = viewWidth / 10;

            Bitmap b = BitmapFactory.decodeResource(context.getResources(),R.drawable.apex_radar_scan_img);
            scanBitmap = Bitmap.createScaledBitmap(b,viewWidth-margin,viewWidth-margin,false);
            // 充满容器
            centerX = viewWidth / 2;
            centerY = viewHeight / 2;
            maxRadius = centerX;
            // With viewWidth 1000: margin is 100, the sweep bitmap is 900 by 900, and ringUnit is
            // 900/4/2 = 112 by integer division. The outer ring radius 4*ringUnit is then 448,
            // just inside the 450 half-width of the sweep bitmap.
            ringUnit = (viewWidth - margin) / 4 / 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 定义绘画笔
        paint.setColor(0xFF3278B4);
        // Outer ring of radius 4*ringUnit; the three rings below use 3, 2 and 1 units with the
        // same centre.
        canvas.drawCircle(centerX, centerY, 4*ringUnit, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF31C9F2);
        canvas.drawCircle(centerX, centerY, 3*ringUnit, paint);
        canvas.drawCircle(centerX, centerY, 2*ringUnit, paint);
        canvas.drawCircle(centerX, centerY, 1*ringUnit, paint);

        // 绘制水平线
        canvas.drawLine(margin/2, centerY, viewWidth - margin/2, centerY, paint);
        // 绘制垂直线
        canvas.drawLine(centerX, viewHeight - margin/2, centerX, margin/2, paint);

        // 以度数输出的角度计算外切矩形的坐标, 并绘制对角线
        double radians45 = Math.toRadians(45);
        double radians225 = Math.toRadians(225);
        // Canvas y points down, so 45° is lower-right and 225° upper-left; both endpoints lie on
        // the outer ring.
        canvas.drawLine(
                (int) (centerX + 4*ringUnit * Math.cos(radians45)),
                (int) (centerY + 4*ringUnit * Math.sin(radians45)),
                (int) (centerX + 4*ringUnit * Math.cos(radians225)),
                (int) (centerY + 4*ringUnit * Math.sin(radians225)),paint);

        double radians135 = Math.toRadians(135);
        double radians315 = Math.toRadians(315);
        canvas.drawLine(
                (int) (centerX + 4*ringUnit * Math.cos(radians135)),
                (int) (centerY + 4*ringUnit * Math.sin(radians135)),
                (int) (centerX + 4*ringUnit * Math.cos(radians315)),
                (int) (centerY + 4*ringUnit * Math.sin(radians315))
                ,paint);

        //绘制搜索圈的Bitmap
        canvas.save();

        if (searching) {//正在搜索
            canvas.rotate(rotationAngle, centerX, centerY);
            canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);//绘制雷达扫描图标
            rotationAngle += 5.85;//改变旋转角度
        } else {//没有搜索
            // When not searching, the sweep is drawn unrotated at angle 0, whatever rotationAngle
            // holds.
            canvas.drawBitmap(scanBitmap, centerX - scanBitmap.getWidth() / 2, centerY - scanBitmap.getHeight() / 2, null);//绘制雷达扫描图标
        }
        canvas.restore();
        //绘制雷达点
        if (blipCount > 0) {//有雷达点
            // At most one position is added per frame, so when blipCount jumps by several, markers
            // appear one frame at a time. The list never shrinks here, so lowering blipCount does
            // not remove markers.
            if (blipCount > blipPositions.size()) {//数量变化了
                //重新计算雷达点的坐标 （x,y轴范围在 ringUnit---(ringUnit*6))
                int x = ringUnit + random.nextInt(ringUnit*6);
                int y = ringUnit + random.nextInt(ringUnit*6);
                blipPositions.add(x + "/" + y);//记录当前雷达点坐标
            }

            for (int i = 0; i < blipPositions.size(); i++) {//绘制所有雷达点
                String[] pos = blipPositions.get(i).split("/");
                if (i < blipPositions.size()-1){//最新添加雷达点高亮显示
                    canvas.drawBitmap(dotBitmap, Integer.parseInt(pos[0]), Integer.parseInt(pos[1])
                            , null);
                }else {
                    canvas.drawBitmap(highlightBitmap, Integer.parseInt(pos[0]), Integer.parseInt(pos[1])
                            , null);
                }

            }
        }
        // Requesting a redraw from inside onDraw makes the next frame follow at once, which drives
        // the sweep animation.
        if (searching) {//正在搜索的动画
            invalidate();
        }
    }

    /**
     * Turning searching off stops the redraw loop after the frame this invalidate triggers;
     * turning it on starts the loop again.
     */
    public void setSearching(boolean searching){
        this.searching  = searching;
        invalidate();
    }

    /**
     * Picks one dimension. EXACTLY and unknown modes keep the spec size, AT_MOST caps it at the
     * suggestion, and UNSPECIFIED uses the suggestion. For AT_MOST 1080 with a suggestion of 300,
     * the result is 300.
     */
    private int measureSize(int measureSpec, int defDimens) {
        int mode = MeasureSpec.getMode(measureSpec);
        int value = MeasureSpec.getSize(measureSpec);

        switch (mode) {
            case MeasureSpec.EXACTLY :
            default :
                break;
            case MeasureSpec.AT_MOST :
                value = Math.min(value, defDimens);
                break;
            case MeasureSpec.UNSPECIFIED :
                value = defDimens;
        }

        return value;
    }
}
