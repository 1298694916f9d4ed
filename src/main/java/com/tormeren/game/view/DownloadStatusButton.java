/*
 * A button view whose text, colour and background follow one of six download states, and whose
 * clicks are turned into OperateListener calls that depend on the current state. Callers push
 * state changes in with setStatus. A click changes the state only when downloading, where it
 * switches to PAUSE; after any other call the caller must set the new state itself.
 */
package com.tormeren.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tormeren.base.common.BaseLayoutView;
import com.tormeren.game.R;

/**
 * 下载状态的按钮
 */
public class DownloadStatusButton extends BaseLayoutView {

    /**
     * 未下载
     */
    public static final int UNDOWNLOADED = 1;

    /**
     * 下载中
     */
    public static final int DOWNLOADING = 2;

    /**
     * 可打开
     */
    public static final int SUCCESS = 3;

    /**
     * 二次安装
     */
    public static final int AGAIN_INSTALL = 4;


    /**
     * 升级
     */
    public static final int AGAIN_UPDATE = 5;

    /**
     * 暂停
     */
    public static final int PAUSE = 6;

    /**
     * 当前下载状态
     */
    private int status = UNDOWNLOADED;

    /**
     * Null until initView finds it, so setStatus checks it before drawing.
     */
    private TextView statusText;

    private OperateListener listener;

    public DownloadStatusButton(Context context) {
        super(context);
    }

    public DownloadStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadStatusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DownloadStatusButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_view_download_status;

    }

    @Override
    protected void initView(AttributeSet attrs) {
        statusText = findViewById(R.id.tv_status);
        statusText.setOnClickListener(this::onClick);
        // Draws the stored status, which is UNDOWNLOADED unless setStatus ran earlier, so the text
        // view matches the state once it exists.
        setStatus(this.status);
    }

    /**
     * With no listener set a click does nothing, not even the local switch to PAUSE.
     */
    private void onClick(View view) {
        if (listener != null) {
            switch (status) {

                case UNDOWNLOADED:
                    listener.onDownload();
                    break;
                case DOWNLOADING:
                    listener.onPause();
                    setStatus(PAUSE);
                    break;
                case SUCCESS:
                    listener.onOpen();
                    break;
                case AGAIN_INSTALL:
                    // Only the text changes here; status stays AGAIN_INSTALL, so a second click
                    // calls onInstall again.
                    statusText.setText(R.string.installing);
                    listener.onInstall();
                    break;
                case AGAIN_UPDATE:
                    listener.onUpdate();
                    break;
                case PAUSE:
                    listener.onContinue();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any value outside the six constants is still stored but drawn like UNDOWNLOADED: download
     * text, primary colour, stroke background. Only SUCCESS changes all three, for example to open
     * text, white and the solid background.
     */
    public void setStatus(int status) {
        int text = R.string.download;
        int color = R.color.colorPrimary;
        int bg = R.drawable.main_down_status_stroke;
        switch (status) {
            case AGAIN_INSTALL:
                text = R.string.install;
                break;
            case AGAIN_UPDATE:
                text = R.string.update;
                break;
            case DOWNLOADING:
                text = R.string.pause;
                break;
            case SUCCESS:
                text = R.string.open;
                bg = R.drawable.main_down_status_solid;
                color = R.color.white;
                break;
            case PAUSE:
                text = R.string.continue_;
                break;
            case UNDOWNLOADED:
                text = R.string.download;
                break;
            default:
                break;
        }
        // Stored before the null check so a status set before initView is kept and drawn when the
        // view is found.
        this.status = status;
        if (this.statusText != null) {
            statusText.setText(text);
            statusText.setTextColor(getResources().getColor(color));
            statusText.setBackgroundResource(bg);
        }
    }

    public void setOnOperateListener(OperateListener listener) {
        this.listener = listener;
    }

    /**
     * Each method matches one state handled in onClick; for example a click while PAUSE calls
     * onContinue.
     */
    public interface OperateListener {

        void onDownload();

        void onPause();

        void onOpen();

        void onInstall();

        void onContinue();

        void onUpdate();
    }
}
