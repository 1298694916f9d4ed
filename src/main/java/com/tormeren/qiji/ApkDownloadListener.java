/*
 * Bridges Aria's download callbacks to EventBus by posting a DownloadTaskEvent with the task and a
 * numeric status for five of the callbacks; the rest post nothing. Subscribers must match on these
 * numbers.
 */
package com.tormeren.qiji;

import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.tormeren.data.event.DownloadTaskEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the app of Aria's downloads with DownloadTaskEvent: 5 stopped, 6 cancelled, 7 failed,
 * 8 complete, 9 running.
 */
public class ApkDownloadListener implements DownloadTaskListener {

    /**
     * Posts on the default bus; with the default thread mode subscribers run on the calling
     * thread.
     */
    private static void post(DownloadTask task, int status) {
        EventBus.getDefault().post(new DownloadTaskEvent(task, status));
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        post(task, 5);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        post(task, 6);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        // The exception is not forwarded; subscribers only learn that the task failed.
        post(task, 7);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        post(task, 8);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        post(task, 9);
    }

    /**
     * Waiting, pre-start, resume, start and no-breakpoint callbacks post nothing, so subscribers
     * hear nothing until a task runs, stops, is cancelled, fails or completes.
     */
    @Override
    public void onWait(DownloadTask task) {
    }

    @Override
    public void onPre(DownloadTask task) {
    }

    @Override
    public void onTaskPre(DownloadTask task) {
    }

    @Override
    public void onTaskResume(DownloadTask task) {
    }

    @Override
    public void onTaskStart(DownloadTask task) {
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {
    }
}
