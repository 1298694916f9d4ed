/*
 * A RelativeLayout that lays out and measures exactly like its parent and additionally stores five
 * int values, four float values, two lock flags and a ModelWidgetListener for other code to read
 * and write. Nothing in this class reads these fields itself, so their meaning and the order they
 * are set in come entirely from callers. The listener is only held here and is never invoked by
 * this class.
 */
package com.tormeren.float_view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tormeren.float_view.control.model.listener.ModelWidgetListener;

public class ExpandRelativeLayout extends RelativeLayout {

    /**
     * Default to 0 until a setter is called; no range is checked on any of them.
     */
    private int value_1,value_2,value_3,value_4,value_5;
    /**
     * Default to 0f until set; stored exactly as passed, with no rounding or validation.
     */
    private float unit_1,unit_2,unit_3,unit_4;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean locking=false;
    private boolean lockingDown=false;

    /**
     * May stay null; this class only stores it, so callers must check for null before using the
     * value returned by the getter.
     */
    private ModelWidgetListener modelWidgetListen;

    public ExpandRelativeLayout(Context context) {
        super(context);
    }

    public ExpandRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ExpandRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Both overrides only delegate to RelativeLayout, so measuring and child placement are
     * unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public ModelWidgetListener getModelWidgetListen() {
        return modelWidgetListen;
    }

    public void setModelWidgetListen(ModelWidgetListener modelWidgetListen) {
        this.modelWidgetListen = modelWidgetListen;
    }

    public int getValue_1() {
        return value_1;
    }

    public void setValue_1(int value_1) {
        this.value_1 = value_1;
    }

    public int getValue_2() {
        return value_2;
    }

    public void setValue_2(int value_2) {
        this.value_2 = value_2;
    }

    public int getValue_3() {
        return value_3;
    }

    public void setValue_3(int value_3) {
        this.value_3 = value_3;
    }

    public int getValue_4() {
        return value_4;
    }

    public void setValue_4(int value_4) {
        this.value_4 = value_4;
    }

    public int getValue_5() {
        return value_5;
    }

    public void setValue_5(int value_5) {
        this.value_5 = value_5;
    }

    public boolean getLocking() {
        return locking;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    /**
     * The getter and setter keep the underscore name while the field is lockingDown; both read and
     * write that one field.
     */
    public boolean getLocking_down() {
        return lockingDown;
    }

    public void setLocking_down(boolean lockingDown) {
        this.lockingDown = lockingDown;
    }

    public float getUnit_1() {
        return unit_1;
    }

    public void setUnit_1(float unit_1) {
        this.unit_1 = unit_1;
    }

    public float getUnit_2() {
        return unit_2;
    }

    public void setUnit_2(float unit_2) {
        this.unit_2 = unit_2;
    }

    public float getUnit_3() {
        return unit_3;
    }

    public void setUnit_3(float unit_3) {
        this.unit_3 = unit_3;
    }

    public float getUnit_4() {
        return unit_4;
    }

    public void setUnit_4(float unit_4) {
        this.unit_4 = unit_4;
    }

}
