/*
 * Static helpers that add fragments and dialogs in a FragmentManager transaction committed with
 * commitAllowingStateLoss, so a call made after the host has saved its state does not throw,
 * though that change may be lost if the state is later restored.
 */
package com.tormeren.base.util;

import androidx.annotation.IdRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * 往页面里加 Fragment、显示对话框。
 */
public class ActivityFragmentUtils {

    /** 以 tag 把 fragment 加进 containerId; 之后用同一个 tag 找回它 */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, String tag,
                                   @IdRes int containerId) {
        // add keeps whatever is already in the container, so callers check the tag first, as
        // UserArticleActivity does, to avoid a second copy.
        fragmentManager.beginTransaction().add(containerId, fragment, tag).commitAllowingStateLoss();
    }

    /** 以类名为 tag 显示对话框; 页面已保存状态时也不会抛异常 */
    public static void showDialogFragment(FragmentManager fragmentManager, DialogFragment dialog) {
        fragmentManager.beginTransaction().add(dialog, dialog.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }
}
