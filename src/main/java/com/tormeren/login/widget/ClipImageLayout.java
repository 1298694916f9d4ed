/*
 * Stacks a zoomable image view under a clipping border view, both filling the layout, and keeps
 * their horizontal padding in step. The layout attributes supply the padding in dp and a type
 * value, and both child views receive the type when they are built. Images arrive either as a
 * bitmap or through Glide from a local file path, and the clipped result is read back as bytes
 * from the zoom view.
 */
package com.tormeren.login.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.tormeren.login.R;

public class ClipImageLayout extends RelativeLayout
{
    private ZoomImageView zoomView;
    private ClipBorderView clipView;

    // 图片离控件水平边界的间距
    private int horizontalPadding = 0;
    private int type = 0;

    public ClipImageLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ClipImageLayout, 0, 0);

        // Both attributes are read as plain integers. Padding defaults to 0 and type to 1 when
        // absent, which overrides the field initialisers.
        horizontalPadding = ta.getInteger(R.styleable.ClipImageLayout_mHorizontalPadding, 0);
        type = ta.getInteger(R.styleable.ClipImageLayout_mType, 1);

        ta.recycle();

        zoomView = new ZoomImageView(context,type);
        clipView = new ClipBorderView(context,type);
        android.view.ViewGroup.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The zoom view is added first, so the border view is drawn on top of it.
        this.addView(zoomView, lp);
        this.addView(clipView, lp);

        // 计算padding的px
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                horizontalPadding, getResources().getDisplayMetrics());

        // The dp value is converted before it reaches the children. For example, 20 dp on a screen
        // of density 2.0 becomes 40 px.
        zoomView.setHorizontalPadding(horizontalPadding);
        clipView.setHorizontalPadding(horizontalPadding);
    }


    /**
     * Unlike the constructor, this passes the value to both children without dp conversion, so
     * callers give pixels.
     */
    public void setHorizontalPadding(int mHorizontalPadding)
    {
        this.horizontalPadding = mHorizontalPadding;
        zoomView.setHorizontalPadding(mHorizontalPadding);
        clipView.setHorizontalPadding(mHorizontalPadding);
    }


    public void setmZoomImageBitmap(Bitmap bitmap) {
       zoomView.setImageBitmap(bitmap);
    }

    public void loadImage(Context context,String path){
        Glide.with(context)
                .load("file://" + path)
                .into(zoomView);
    }


    public byte[] getClippedBytes(){
        return zoomView.clip();
    }

    public int getHorizontalPadding() {
        return horizontalPadding;
    }
}
