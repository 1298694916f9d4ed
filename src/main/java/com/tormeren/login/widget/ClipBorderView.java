/*
 * Draws a crop frame sized to the largest square that fits in the width minus the side padding on
 * both sides and the full height, centred in the view. The dim is painted with the frame clipped
 * out, then the outline is stroked on top.
 */
package com.tormeren.login.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.view.View;

/**
 * The crop frame over the picture: the outside dimmed, the square (type 1) or circle (other
 * types) outlined in white.
 */
public class ClipBorderView extends View {

    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int type;
    private int horizontalPadding;

    public ClipBorderView(Context context, int type) {
        super(context);
        this.type = type;
        border.setStyle(Paint.Style.STROKE);
        border.setColor(0xFFFFFFFF);
        // 2dp stroke, converted to pixels with the display density.
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 1080 by 1920 view with padding 60 gives min(960, 1920) = 960, so left = 60
        // and top = 480.
        float size = Math.min(getWidth() - 2 * horizontalPadding, getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        Path frame = new Path();
        if (type == 1) {
            frame.addRect(left, top, left + size, top + size, Path.Direction.CW);
        } else {
            frame.addCircle(getWidth() / 2f, getHeight() / 2f, size / 2, Path.Direction.CW);
        }
        canvas.save();
        // DIFFERENCE clips the frame out so the dim fills only the outside; save and restore drop
        // the clip before the outline is drawn.
        canvas.clipPath(frame, Region.Op.DIFFERENCE);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawPath(frame, border);
    }
}
