package com.tormeren.data.event;

import com.arialyy.aria.core.task.DownloadTask;

/**
 * State of an Aria download: mStatus is 5 or 6 (no longer running), 7 (failed), 8 (complete) or 9 (running).
 */
public class DownloadTaskEvent {

    public DownloadTask mDownloadTask;

    public int mStatus;

    public DownloadTaskEvent(DownloadTask downloadTask, int status) {
        mDownloadTask = downloadTask;
        mStatus = status;
    }
}
