package com.upyun.library.listener;

/**
 * Stand-in for the UpYun Android SDK's completion listener (not served): the upload's success
 * and the server's answer.
 */
public interface UpCompleteListener {

    void onComplete(boolean isSuccess, String result);
}
