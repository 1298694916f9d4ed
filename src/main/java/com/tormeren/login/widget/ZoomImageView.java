package com.tormeren.login.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;

/**
 * The picture being cropped, filling the view; clip() cuts out the square inside the frame.
 */
public class ZoomImageView extends AppCompatImageView {

    private int horizontalPadding;

    public ZoomImageView(Context context, int type) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    /** The JPEG of the square inside the frame; empty when the view has no room for one. */
    public byte[] clip() {
        int size = Math.min(getWidth() - 2 * horizontalPadding, getHeight());
        if (size <= 0) {
            return new byte[0];
        }
        Bitmap shown = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(shown));
        Bitmap square = Bitmap.createBitmap(shown, (getWidth() - size) / 2, (getHeight() - size) / 2, size, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
