package com.upyun.library.listener;

/**
 * Stand-in for the UpYun Android SDK's progress listener (not served).
 */
public interface UpProgressListener {

    void onRequestProgress(long bytesWritten, long contentLength);
}
