/*
 * Shows the developer-permission step of driver activation and checks, on each click of the action
 * button, which requirement is still missing. Most next steps go to the host through
 * OnFragmentInteractionListener, which onAttach takes from the attaching context. The
 * floating-window step is handled here through an ARouter route instead. onResume re-reads the USB
 * permission state each time the fragment returns, so the status label and button text catch up
 * after the user comes back from settings. The help button and article link only show explanations
 * and never change state.
 */
package com.tormeren.device_manager.ui.driver_active

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.RomUtils
import com.tormeren.base.common.FZFragment
import com.tormeren.base.util.DevelopmentUtils
import com.tormeren.base.util.FloatWindowParamManager
import com.tormeren.base.widget.FZDialog
import com.tormeren.device_manager.R

class PermissionFragment : FZFragment() {

    /**
     * The host context must implement OnFragmentInteractionListener. Otherwise this lateinit field
     * stays unset, and the first listener call from the action button throws.
     */
    private lateinit var listener: OnFragmentInteractionListener

    companion object {
        /**
         * The arguments Bundle is empty, so the fragment takes no parameters.
         */
        fun newInstance(): PermissionFragment {
            val args = Bundle()
            val fragment = PermissionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.device_fragment_developer_permission
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_action)?.let { button ->
            ClickUtils.applySingleDebouncing(button) {
                // This can be null if the fragment has detached. It is passed unchanged to both
                // permission checks.
                val context = context
                // Permissions are checked in a fixed order: floating window first, then USB
                // debugging, then the ROM check. Each click deals with the first one still
                // missing.
                if (FloatWindowParamManager.checkPermission(context)) {
                    if (!DevelopmentUtils.checkAllUsbPermissionEnabled(context)) {
                        listener.checkUsbDebugState()
                    } else {
                        // This branch runs only when both earlier checks pass. For example, with
                        // the floating window granted and USB enabled, a Huawei ROM finishes the
                        // flow, while any other ROM is sent to developer options.
                        if (RomUtils.isHuawei()) {
                            listener.onAllPermissionGranted()
                        } else {
                            listener.openDeveloperOptionPage()
                        }
                    }
                } else {
                    // Passing the activity makes the route start from the host activity.
                    ARouter.getInstance().build("/device/open_float_window_permission")
                        .navigation(activity)
                }
            }
        }
        requireView().findViewById<FrameLayout>(R.id.btn_help)?.let { helpButton ->
            ClickUtils.applySingleDebouncing(helpButton) {
                // Because the dialog is not cancelable, only the positive button closes it.
                FZDialog.Builder()
                    .setTitle(getString(R.string.device_driver_active_reason_title))
                    .setContent(getString(R.string.device_driver_active_reason_content))
                    .setCancelable(false)
                    .setPositiveText(getString(R.string.confirm))
                    .setPositiveListener { it.dismiss() }
                    .show(parentFragmentManager, "notice")
            }
        }
        // This reuses the shared stateless listener object, so every fragment instance opens the
        // same article.
        requireView().findViewById<TextView>(R.id.btn_help_article)
            ?.let { ClickUtils.applySingleDebouncing(it, HelpArticleClickListener) }

    }

    override fun onResume() {
        super.onResume()
        // This is the same USB check the action button uses, so the label and the click flow agree
        // on state.
        if (DevelopmentUtils.checkAllUsbPermissionEnabled(context)) {
            requireView().findViewById<TextView>(R.id.tv_state)
                ?.setText(R.string.device_check_developer_permission_opened)
            // The colour lookup needs a non-null context. When detached, the success icon and
            // colour are skipped and only the text changes.
            context?.let {
                requireView().findViewById<TextView>(R.id.tv_state)
                    ?.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_seccess, 0, 0, 0
                    )
                requireView().findViewById<TextView>(R.id.tv_state)?.setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.colorAccentGreen
                    )
                )
            }
            // Only the label changes. The click handler ignores it and re-runs all the checks.
            requireView().findViewById<Button>(R.id.btn_action)?.setText(R.string.next)

        } else {
            requireView().findViewById<TextView>(R.id.tv_state)
                ?.setText(R.string.device_check_developer_permission_closed)
            // Clearing the icon removes a success icon left from an earlier resume when the
            // permission has since been turned off.
            requireView().findViewById<TextView>(R.id.tv_state)
                ?.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, 0, 0
                )
            context?.let {
                requireView().findViewById<TextView>(R.id.tv_state)?.setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.colorAccentRed
                    )
                )
            }
            requireView().findViewById<Button>(R.id.btn_action)
                ?.setText(R.string.device_go_to_setting)
        }
    }

    /**
     * These are callbacks that the host activity must implement. The action button calls exactly
     * one of them per click, or none when floating-window permission is missing.
     */
    interface OnFragmentInteractionListener {
        fun openDeveloperOptionPage()

        fun checkUsbDebugState()

        fun onAllPermissionGranted()
    }

}
