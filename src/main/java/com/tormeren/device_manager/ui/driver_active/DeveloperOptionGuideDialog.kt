/*
 * Shows a dialog with ROM-specific HTML instructions for turning on developer options, plus an
 * action button that stays disabled while a countdown runs and is enabled once it reaches zero.
 * Debounced clicks on that button are forwarded to the listener's open(). The remaining seconds
 * live in mLeftSecond, and each tick updates them. When countDown is started again in onResume, it
 * continues from the value already reached rather than restarting.
 */
package com.tormeren.device_manager.ui.driver_active

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import com.blankj.utilcode.util.ClickUtils
import com.tormeren.base.common.BaseDialogFragment
import com.tormeren.base.net.BaseObserver
import com.tormeren.base.net.NetSchedulers
import com.tormeren.base.util.RomUtils
import com.tormeren.base.util.RxUtils
import com.tormeren.device_manager.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 开发者模式
 */
class DeveloperOptionGuideDialog : BaseDialogFragment() {
    var listener: OnActionListener? = null
    private var mDisposable: Disposable? = null
    /**
     * Seconds left before the button is enabled. It starts at 5, and each timer tick overwrites
     * it.
     */
    private var mLeftSecond: Long = 5



    interface OnActionListener {
        fun open()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // BlackShark is checked before MIUI, so the first matching branch chooses the text. The
        // flag 0 selects legacy HTML parsing.
        view.findViewById<TextView>(R.id.tv_content)?.text = HtmlCompat.fromHtml(
            when {
                RomUtils.isBlackShark() -> {
                    getString(R.string.floatview_developer_options_how_to_show_content_blackshark)
                }
                RomUtils.isMiuiRom() -> {
                    getString(R.string.floatview_developer_options_how_to_show_content_miui)
                }
                else ->
                    getString(R.string.floatview_developer_options_how_to_show_content_version)
            }, 0
        )
        ClickUtils.applySingleDebouncing(view.findViewById<TextView>(R.id.btn_action), View.OnClickListener {
            listener?.open()
        })
        // Sets the button text and disabled state at once, because the first timer tick only
        // arrives one second later.
        setJumpTimeText(mLeftSecond)
        view.post {
            countDown()
        }
    }

    override fun onResume() {
        super.onResume()
        // If the countdown has already ended, only the enabled state is reapplied and no new timer
        // is started.
        if (mLeftSecond > 0){
            countDown()
        } else {
            setJumpTimeText(mLeftSecond)
        }

    }

    private fun countDown() {
        // Both onViewCreated and onResume start the countdown, so any earlier subscription is
        // disposed first to keep a single timer running.
        mDisposable?.apply {
            if (!isDisposed) dispose()
        }
        val leftSecond = mLeftSecond
        // With leftSecond 5, take(6) emits 5, 4, 3, 2, 1, 0 at seconds 1 through 6. The final 0
        // enables the button.
        Observable.interval(1, TimeUnit.SECONDS)
            .take(leftSecond + 1)
            // ticks 0, 1, 2... become the remaining seconds
            .map { aLong -> leftSecond - aLong }
            .compose(bindToLifecycle())
            .subscribeOn(NetSchedulers.io())
            .compose(RxUtils.applyIo2MainSchedulers())
            .subscribeWith(object : BaseObserver<Long>() {
                override fun onNext(it: Long) {
                    mLeftSecond = it
                    setJumpTimeText(it)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    mDisposable = d
                }
            })

    }

    /**
     * A value above zero shows the formatted countdown and disables the button. Zero or less shows
     * the plain label and enables it. Every lookup is skipped when view is null.
     */
    private fun setJumpTimeText(num: Long) {
        if (num > 0) {
            view?.findViewById<TextView>(R.id.btn_action)?.text =
                String.format(getString(R.string.device_go_to_setting_countdown), num)
            view?.findViewById<TextView>(R.id.btn_action)?.isEnabled =false
        } else {
            view?.findViewById<TextView>(R.id.btn_action)?.text =
                getString(R.string.device_go_to_setting)

            view?.findViewById<TextView>(R.id.btn_action)?.isEnabled =true
        }
    }



    override fun getLayoutId(): Int {
        return R.layout.device_dialog_developer_option
    }

    companion object {
        fun newInstance(): DeveloperOptionGuideDialog {
            val developerOptionGuideDialog = DeveloperOptionGuideDialog()
            developerOptionGuideDialog.arguments = bundleOf()
            return developerOptionGuideDialog
        }

    }
}
