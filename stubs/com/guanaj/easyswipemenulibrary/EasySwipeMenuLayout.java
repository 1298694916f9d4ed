// Stand-in for EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary), which no registry here serves:
// a row whose content slides sideways to show a menu. Its children are named by the attributes
// contentView, leftMenuView and rightMenuView (res/values/attrs_libs.xml); without them the first
// child is the content and the second the right menu. A swipe to the left opens the right menu, a
// swipe to the right the left one; a tap on the content of an open row closes it.
package com.guanaj.easyswipemenulibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tormeren.qiji.R;

public class EasySwipeMenuLayout extends ViewGroup {

    private final int contentId;
    private final int leftMenuId;
    private final int rightMenuId;
    private final int touchSlop;
    private View content;
    private View leftMenu;
    private View rightMenu;
    private boolean canLeftSwipe = true;
    private boolean canRightSwipe = true;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private ValueAnimator settle;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the three child ids are read, not the library's canLeftSwipe and canRightSwipe
        // attributes. Both swipes therefore start enabled, and only the setters can turn them off.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EasySwipeMenuLayout);
        contentId = a.getResourceId(R.styleable.EasySwipeMenuLayout_contentView, NO_ID);
        leftMenuId = a.getResourceId(R.styleable.EasySwipeMenuLayout_leftMenuView, NO_ID);
        rightMenuId = a.getResourceId(R.styleable.EasySwipeMenuLayout_rightMenuView, NO_ID);
        a.recycle();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Whether a swipe to the left may open the right menu. */
    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.canLeftSwipe = canLeftSwipe;
        scrollTo(clamp(getScrollX()), 0);
    }

    /** Whether a swipe to the right may open the left menu. */
    public void setCanRightSwipe(boolean canRightSwipe) {
        this.canRightSwipe = canRightSwipe;
        scrollTo(clamp(getScrollX()), 0);
    }

    private void findChildren() {
        content = contentId != NO_ID ? findViewById(contentId) : getChildAt(0);
        leftMenu = leftMenuId != NO_ID ? findViewById(leftMenuId) : null;
        rightMenu = rightMenuId != NO_ID ? findViewById(rightMenuId)
                : contentId == NO_ID && getChildCount() > 1 ? getChildAt(1) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (content == null) {
            findChildren();
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        int menuHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (View menu : new View[]{leftMenu, rightMenu}) {
            if (menu != null) {
                measureChild(menu, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeight);
            }
        }
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        content.layout(0, 0, width, height);
        if (leftMenu != null) {
            leftMenu.layout(-leftMenu.getMeasuredWidth(), 0, 0, height);
        }
        if (rightMenu != null) {
            rightMenu.layout(width, 0, width + rightMenu.getMeasuredWidth(), height);
        }
    }

    private int clamp(int scrollX) {
        int max = canLeftSwipe && rightMenu != null ? rightMenu.getMeasuredWidth() : 0;
        int min = canRightSwipe && leftMenu != null ? -leftMenu.getMeasuredWidth() : 0;
        return Math.max(min, Math.min(max, scrollX));
    }

    /**
     * A touch on this row leaves any other open row as it is, unlike the library, which closes the
     * row it last opened when another row is touched.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (settle != null) {
                    settle.cancel();
                }
                // An open row takes the tap on its content to close itself.
                return getScrollX() != 0 && isOnContent(ev);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    lastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                return false;
        }
    }

    private boolean isOnContent(MotionEvent ev) {
        float x = ev.getX() + getScrollX();
        return x >= 0 && x < getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || Math.abs(ev.getX() - downX) > touchSlop;
                if (dragging) {
                    scrollTo(clamp(getScrollX() - (int) (ev.getX() - lastX)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int scrollX = getScrollX();
                int target = 0;
                if (dragging && rightMenu != null && scrollX > rightMenu.getMeasuredWidth() / 2) {
                    target = rightMenu.getMeasuredWidth();
                } else if (dragging && leftMenu != null && scrollX < -leftMenu.getMeasuredWidth() / 2) {
                    target = -leftMenu.getMeasuredWidth();
                }
                smoothScrollTo(target);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothScrollTo(int target) {
        settle = ValueAnimator.ofInt(getScrollX(), target).setDuration(200);
        settle.addUpdateListener(animation -> scrollTo((Integer) animation.getAnimatedValue(), 0));
        settle.start();
    }
}
