/*
 * Makes each 《…》 run in the current text clickable when a listener is set. The text is read once
 * at that moment, so the text must be set before the listener, and the listener set again whenever
 * the text changes.
 */
package com.tormeren.base.widget.superlink;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字里每段《…》可以点击 (如"登录即同意《用户协议》"), 点击时把书名号里的文字交给监听器。
 */
public class SuperLinkTextView extends AppCompatTextView {

    /**
     * Group 1 is the text between the marks, which cannot contain 》; an empty 《》 yields "".
     */
    private static final Pattern LINK = Pattern.compile("《([^》]*)》");

    public interface OnSuperLinkClickListener {
        void onSuperLinkClick(View view, String name);
    }

    public SuperLinkTextView(Context context) {
        super(context);
    }

    public SuperLinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperLinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSuperLinkClickListener(OnSuperLinkClickListener listener) {
        // toString drops any spans or styles the text already had.
        SpannableString text = new SpannableString(getText().toString());
        Matcher m = LINK.matcher(text);
        while (m.find()) {
            String name = m.group(1);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // For "登录即同意《用户协议》和《隐私政策》" there are two spans, and tapping the first passes
                    // "用户协议".
                    listener.onSuperLinkClick(widget, name);
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Without LinkMovementMethod, taps would never reach the ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
