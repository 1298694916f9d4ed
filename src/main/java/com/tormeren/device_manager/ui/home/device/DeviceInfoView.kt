/*
 * Shows one device as a card: icon, name, coloured connection state and mapping mode, with a
 * collapsible tip strip below it that holds at most one prompt at a time. The entry point is
 * showDeviceInfo, which stores the DeviceInfo, fills the labels and then runs
 * showTipsByDeviceInfo. That method either shows a tip, hides the strip, or asks the presenter to
 * check the firmware, which answers through firmwareIsUpToDate or firmwareOutOfDate. Driver
 * activation runs through checkActiveResult, a 1.5 s delayed runnable and updateViewByDriverState,
 * and these share the requestConnectDriver flag. The current tip type is kept as a view tag on
 * areaTipView, and showTipsView/hideTipsView animate the strip's height while keeping root_divider
 * in the opposite visibility state.
 */
package com.tormeren.device_manager.ui.home.device

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ClickUtils
import com.bumptech.glide.Glide
import com.tormeren.DeviceCodes
import com.tormeren.base.util.DevelopmentUtils
import com.tormeren.baseProvider.IRemoteProvider
import com.tormeren.data.DeviceInfo
import com.tormeren.data.event.DriverConnectEvent
import com.tormeren.device_manager.R
import com.tormeren.driver.DriverUtils
import com.tormeren.device.EmulatorChecker
import com.tormeren.sdk.bluetooth.BluetoothUtils

class DeviceInfoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), DeviceInfoContractView {

    /**
     * The last info passed to showDeviceInfo; null until then, so the card click, activation,
     * upgrade and refresh actions do nothing before the first call.
     */
    private var deviceInfo: DeviceInfo? = null

    private var ivDevice: ImageView

    private var tvDeviceName: TextView

    private var tvConnectState: TextView

    private var viewDivider: View

    private var tvMappingMode: TextView

    private var areaTipView: TipView

    private var presenter: DeviceInfoContractPresenter

    init {
        // Inflating with attachToRoot true makes this LinearLayout the parent of the layout, so
        // the findViewById calls below search its children; each !! makes construction fail at
        // once if an id is missing from the layout.
        LayoutInflater.from(context)
            .inflate(R.layout.device_fragment_my_device_controller, this, true)
        ivDevice = findViewById<ImageView>(R.id.iv_device)!!
        tvDeviceName = findViewById<TextView>(R.id.tv_device_name)!!
        tvConnectState = findViewById<TextView>(R.id.tv_state)!!
        viewDivider = findViewById<View>(R.id.view_divider)!!
        tvMappingMode = findViewById<TextView>(R.id.tv_mapping_mode)!!
        areaTipView = findViewById<TipView>(R.id.area_todo_tips)!!
        // Created after the views are bound, because the presenter is given this view to call
        // back.
        presenter = DeviceInfoPresenter(this)

        findViewById<View>(R.id.area_device_item)?.run {
            // applySingleDebouncing drops repeated taps inside its debounce window, so the detail
            // page opens once; deviceInfo is read at click time, not at init.
            ClickUtils.applySingleDebouncing(this, View.OnClickListener {
                deviceInfo?.also {
                    ARouter.getInstance().build("/device/detail")
                        .withParcelable("key_device_info", it)
                        .navigation()
                }
            })
        }
    }

    /**
     * True only while this view has asked the driver to connect; tryEnableDriver opens the
     * activation page only when it is set, and both a successful connect event and tryEnableDriver
     * clear it.
     */
    private var requestConnectDriver = false
    /**
     * Redraws everything from the given info; updateViewByDriverState and refreshDeviceInfo call
     * it again after the stored object changes.
     */
    fun showDeviceInfo(deviceInfo: DeviceInfo) {
        this.deviceInfo = deviceInfo
        Glide.with(ivDevice).load(DeviceCodes.getDeviceIconRes(deviceInfo.getDeviceCode())).into(ivDevice)
        tvDeviceName.setText(DeviceCodes.getDeviceName(deviceInfo.getDeviceCode()))
        // States 0, 1 and 2 map to unconnected in red, connecting in amber and connected in green;
        // any other value leaves the previous text and colour in place.
        when (deviceInfo.getConnectState()) {
            0 -> {
                tvConnectState.setText(context.getString(R.string.unconnected))
                tvConnectState.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.color_fa5555
                    )
                )
            }
            1 -> {
                tvConnectState.setText(context.getString(R.string.connecting))
                tvConnectState.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.colorText_f5a623
                    )
                )
            }
            2 -> {
                tvConnectState.setText(context.getString(R.string.connected))
                tvConnectState.setTextColor(
                    ContextCompat.getColor(
                        context, R.color.color_5dd522
                    )
                )
            }
        }
        if (2 == deviceInfo.getConnectState()) {
            tvMappingMode.visibility = View.VISIBLE
            viewDivider.visibility = View.VISIBLE
        } else {
            tvMappingMode.visibility = View.GONE
            viewDivider.visibility = View.GONE
        }
        // The text is set even when the label is hidden. Trace: connected, needs activation,
        // driver not connected gives mapping_inactive even on an emulator; otherwise emulator wins
        // over T mode, which wins over driver mode.
        tvMappingMode.text = tvMappingMode.resources.getString(
            if (deviceInfo.isConnected() && deviceInfo.checkIsNeedActiveFlymapping() &&
                !deviceInfo.isDriverConnected()
            ) {
                R.string.mapping_inactive
            } else {
                when {
                    EmulatorChecker.isEmulator() -> {
                        R.string.device_mapping_mode_emulator
                    }
                    deviceInfo.checkIsTMode() -> {
                        R.string.t_mapping_mode
                    }
                    deviceInfo.checkIsDriverMode() -> {
                        R.string.device_flash_play
                    }
                    else -> {
                        R.string.unknow_mode
                    }
                }
            }
        )
        showTipsByDeviceInfo(deviceInfo)
    }

    /**
     * Checks run in priority order and the first match returns: Bluetooth off, then activation
     * needed, then a device with id 1 that is not a keyboard. Only when none match and the device
     * is connected does the firmware check start; on an emulator every branch is skipped and the
     * strip collapses.
     */
    private fun showTipsByDeviceInfo(info: DeviceInfo) {
        if (!EmulatorChecker.isEmulator() && !BluetoothUtils.isBluetoothEnabled()) {
            //1. 如果蓝牙未开启
            showTipsView()
            // The listener casts context to Activity, so it throws ClassCastException if this view
            // was created with a non-Activity context.
            areaTipView.showTips(false,
                R.string.device_tips_bluetooth_closed,
                R.string.device_tips_bluetooth_closed_desc,
                R.string.setting_now,
                View.OnClickListener { BluetoothUtils.openBluetoothSettings(context as Activity) })
            // The type tag lets startSocketConnecting tell whether the activation tip is the one
            // on screen.
            areaTipView.setTag(R.id.device_tag_tip_type, TIPS_BLUETOOTH_CLOSED)
            areaTipView.setTag(R.id.device_tag_tip_ignored, false)
            return
        }
        if (!EmulatorChecker.isEmulator() && info.isConnected() && !info.isDriverConnected() && info.checkIsNeedActiveFlymapping()) {
            //2. 飞智模式未激活
            showTipsView()
            // Trace: not driver mode and a half gamepad on a non-vivo phone gives false and the
            // plain description; not driver mode and not a half gamepad gives true and the _vivo
            // description; driver mode always gives false.
            val showFull = info.checkIsDriverMode()
                .not() && (info.checkIsHalfGamePad().not() || DriverUtils.isVivo())
            // The extra listener shows root_divider again, which showTipsView hid when the strip
            // opened.
            areaTipView.showTips(showFull,
                R.string.device_tips_flymapping_inactive,
                if (showFull.not()) R.string.device_tips_flymapping_inactive_desc
                else R.string.device_tips_flymapping_inactive_desc_vivo,
                R.string.setting_now,
                View.OnClickListener { checkActiveResult() },
                View.OnClickListener { getChildView(R.id.root_divider)?.visibility = View.VISIBLE })
            areaTipView.setTag(R.id.device_tag_tip_type, TIPS_FLYMAPPING_DRIVER_DISCONNECTED)
            areaTipView.setTag(R.id.device_tag_tip_ignored, false)
            return
        }
        if (!EmulatorChecker.isEmulator() && info.isConnected() && info.getDeviceId() == 1 && !info.checkIsKeyboard()) {
            //3. 如果当前连接的不是蓝牙键盘
            showTipsView()
            areaTipView.showTips(false,
                R.string.device_tips_keyboard_disconnected,
                R.string.device_tips_keyboard_disconnected_desc,
                R.string.device_tips_action_connect,
                View.OnClickListener {
                    ARouter.getInstance().build("/device/detail")
                        .withParcelable("key_device_info", info)
                        .navigation()
                })
            areaTipView.setTag(R.id.device_tag_tip_type, TIPS_KEYBOARD_DISCONNECTED)
            areaTipView.setTag(R.id.device_tag_tip_ignored, false)
            return
        }
        if (!EmulatorChecker.isEmulator() && info.isConnected()) {
            // The result arrives through firmwareIsUpToDate or firmwareOutOfDate; until then the
            // strip keeps whatever it showed before.
            presenter.checkFirmwareVersion(context, info.getDeviceCode(), info.getFirmwareVersion())
        } else {
            hideTipsView()
        }
    }

    override fun firmwareIsUpToDate() {
        // Runs the interface's default body before collapsing the strip.
        super.firmwareIsUpToDate()
        hideTipsView()
    }

    override fun firmwareOutOfDate() {
        // Checked again because the device may have disconnected while the presenter was checking.
        if (deviceInfo?.isConnected == true) {
            showTipsView()
            areaTipView.showTips(
                false,
                R.string.device_tips_firmware_out_of_date_force,
                R.string.device_tips_firmware_out_of_date_force_desc,
                R.string.upgrade,
                View.OnClickListener { upgradeFirmware() })
            areaTipView.setTag(
                R.id.device_tag_tip_type,
                TIPS_KEYBOARD_DISCONNECTED
            )
            areaTipView.setTag(R.id.device_tag_tip_ignored, false)
        } else {
            hideTipsView()
        }
    }

    private fun checkActiveResult() {
        // With developer settings off, or with them on but USB permissions incomplete, the user
        // goes to the activation page. Only when both are enabled does it send the connect request
        // and start the timeout.
        if (!DevelopmentUtils.isDevelopmentSettingsEnabled(context)) {
            openDriverActivationPage()
        } else if (DevelopmentUtils.checkAllUsbPermissionEnabled(context)) {
            (ARouter.getInstance().build("/float/provider").navigation() as IRemoteProvider).sendAction(
                context,
                "remote_action_driver_connect_request"
            )
            requestConnectDriver = true
            startSocketConnecting()
        } else {
            openDriverActivationPage()
        }
    }

    /**
     * Kept as one instance so removeCallbacks can cancel the pending timeout before a new one is
     * posted.
     */
    private val checkActiveResultRunnable = Runnable { tryEnableDriver() }

    fun startSocketConnecting() {
        // A loading spinner appears only when the activation tip is current, so other tips are
        // left unchanged.
        if (areaTipView.getTag(R.id.device_tag_tip_type) == TIPS_FLYMAPPING_DRIVER_DISCONNECTED) {
            areaTipView.showLoading(true)
        }
        areaTipView.removeCallbacks(checkActiveResultRunnable)
        // Removing before posting keeps at most one pending check. If no DriverConnectEvent
        // arrives within 1500 ms, tryEnableDriver stops the spinner and may open the activation
        // page.
        areaTipView.postDelayed(checkActiveResultRunnable, 1500)
    }

    fun updateViewByDriverState(event: DriverConnectEvent) {
        // The event answers the request, so the pending timeout is dropped first; the stored info
        // is then updated and redrawn, which re-runs the tip checks.
        areaTipView.removeCallbacks(checkActiveResultRunnable)
        deviceInfo?.run {
            setDriverConnected(event.connectByDriver)
            setDriverVersion(DriverUtils.formatDriverVersion(event.driverVersion))
            showDeviceInfo(this)
        }
        if (event.connectByDriver) {
            areaTipView.showLoading(false)
            // Records in the "sp_app" store that the driver has been activated;
            // showDriverNeedReactive sets this back to false.
            SPUtils.getInstance("sp_app")
                .put("drive_has_active", true)
            requestConnectDriver = false
        } else {
            tryEnableDriver()
        }
    }

    /**
     * 连接失败时提示用户驱动状态
     */
    private fun tryEnableDriver() {
        // When deviceInfo is null the comparison is false, so no page opens; either way the
        // spinner stops and the request flag is cleared.
        if (deviceInfo?.isDriverConnected() == false && requestConnectDriver) {
            openDriverActivationPage()
        }
        areaTipView.showLoading(false)
        requestConnectDriver = false
    }

    private fun openDriverActivationPage() {
        deviceInfo?.run {
            // active_type is true only for device id 8; the mapping mode, T support and device
            // code go to the activation page as extras.
            ARouter.getInstance().build("/device/activation")
                .withBoolean(
                    "active_type", getDeviceId() == 8
                )
                .withInt("key_device_mapping_mode", getMappingMode())
                .withBoolean("key_support_t", isSupportAutoDfu)
                .withString("key_device_code", getDeviceCode())
                .navigation()
        }
    }

    fun showDriverNeedReactive() {
        // Shown only when no tip is visible, so an existing tip is never replaced; the tip grows
        // to its full height as the other tips do.
        if (areaTipView.visibility == View.GONE) {
            showTipsView()
            areaTipView.showTips(
                false,
                R.string.device_tips_flymapping_out_of_date,
                R.string.device_tips_flymapping_inactive_desc,
                R.string.device_tips_action_upgrade,
                View.OnClickListener {
                    // The third argument true makes SPUtils commit synchronously, so both
                    // activation flags are cleared before the kill action is sent; the activation
                    // page opens 1000 ms later.
                    SPUtils.getInstance("sp_main")
                        .put("sp_main_tcpip_have_able_to_active", false, true)
                    SPUtils.getInstance("sp_app").put(
                        "drive_has_active", false, true
                    )
                    (ARouter.getInstance().build("/float/provider").navigation() as IRemoteProvider)
                        .sendAction(context, "remote_action_kill_driver")
                    // handler is this View's Handler, which exists while the view is attached to a
                    // window.
                    handler.postDelayed(Runnable {
                        ARouter.getInstance().build("/device/activation").navigation()
                    }, 1000)
                })
            areaTipView.setTag(R.id.device_tag_tip_type, TIPS_FLYMAPPING_DRIVER_OUT_OF_DATE)
            areaTipView.setTag(R.id.device_tag_tip_ignored, false)
        }
    }

    /////////////////////////////////内部方法/////////////////////////////////
    private fun showTipsView() {
        // A collapse still running is ended first (its end hides the tip), so the tip grows again.
        hideAnimator?.cancel()
        // When the strip is already open it is not expanded again; the caller still swaps its
        // contents.
        if (areaTipView.visibility == View.VISIBLE) return
        // The strip grows from 0 to qb_px_130 over 250 ms, writing each frame's value into
        // layoutParams.height and requesting layout.
        val minHeight = resources.getDimensionPixelSize(R.dimen.qb_px_130)
        ValueAnimator.ofInt(0, minHeight).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                areaTipView.layoutParams.height = value
                areaTipView.requestLayout()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {
                    // Becomes visible at the start so the growth can be seen; root_divider stays
                    // hidden while the strip is open.
                    areaTipView.visibility = View.VISIBLE
                    getChildView(R.id.root_divider)?.visibility = View.GONE
                }
            })
            duration = 250
            start()
        }
    }

    /**
     * Only the collapse animator is stored, so showTipsView can cancel a running collapse.
     */
    private var hideAnimator: ValueAnimator? = null

    private fun hideTipsView() {
        // A strip that is already GONE is not animated again, so repeated hide calls from the tip
        // checks do nothing.
        if (areaTipView.visibility != View.VISIBLE) return
        val minHeight = resources.getDimensionPixelSize(R.dimen.qb_px_130)
        hideAnimator = ValueAnimator.ofInt(minHeight, 0).apply {
            addUpdateListener {
                val value = it.animatedValue as Int
                areaTipView.layoutParams.height = value
                areaTipView.requestLayout()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // Set to GONE only at the end, so the strip stays visible while it shrinks;
                    // root_divider comes back once the strip is gone.
                    areaTipView.visibility = View.GONE
                    getChildView(R.id.root_divider)?.visibility = View.VISIBLE
                }
            })
            duration = 250
            start()
        }
    }

    /**
     * Passes the code from getUpgradeDeviceCode rather than the raw device code, along with the
     * name, MAC, current firmware version and T support.
     */
    private fun upgradeFirmware() {
        deviceInfo?.run {
            ARouter.getInstance().build("/device/firmware_upgrade")
                .withString("device_name", getDeviceName())
                .withString("device_address", getDeviceMac())
                .withString(
                    "key_device_code",
                    DeviceCodes.getUpgradeDeviceCode(getDeviceCode())
                )
                .withString("firmware_version", getFirmwareVersion())
                .withBoolean("key_support_t", isSupportAutoDfu)
                .navigation()
        }
    }

    /////////////////////////////////其他/////////////////////////////////
    fun refreshDeviceInfo() {
        // Redraws from the stored info; does nothing before the first showDeviceInfo.
        deviceInfo?.run { showDeviceInfo(this) }
    }

    /**
     * Created on the first getChildView call and mapping view ids to the views found.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks up a child view once and caches it by id
    fun getChildView(id: Int): View? {
        val viewMap = viewCache ?: HashMap<Int, View?>().apply { viewCache = this }

        // A cached null does not return here, so an id that is not found is searched again on
        // every call.
        viewMap[id]?.run {
            return this
        }
        val view = findViewById<View>(id)
        viewMap[id] = view
        return view
    }

    /**
     * Values stored under the device_tag_tip_type tag; they only need to be distinct from one
     * another.
     */
    companion object {
        //未开启蓝牙
        const val TIPS_BLUETOOTH_CLOSED = 1

        const val TIPS_GAMEPAD_DISCONNECTED = 2

        //未激活飞智映射
        const val TIPS_FLYMAPPING_DRIVER_DISCONNECTED = 3

        const val TIPS_FLYMAPPING_DRIVER_OUT_OF_DATE = 6

        //蓝牙键盘已断开连接
        const val TIPS_KEYBOARD_DISCONNECTED = 5

        //版本过旧需要更新
        const val TIPS_FIRMWARE_OUT_OF_DATE = 4
    }
}
