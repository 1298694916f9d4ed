/*
 * Scans for a device in DFU mode and hands it to the firmware-upgrade screen. Arguments packed by
 * newInstance are read back in onCreate. Once the Bluetooth proxy is obtained, a scan starts after
 * 250 ms, and the scan button can restart it. Each started scan shows a seven-second countdown; a
 * timeout or a found device that is not in DFU mode brings back the warning and the scan button.
 * If a bonded device of the found type exists, Bluetooth is restarted instead, and the remove-bond
 * callbacks either rescan or open the remove-bond page.
 */
package com.tormeren.device_manager.ui.firmware_update

import android.bluetooth.BluetoothDevice
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.core.os.bundleOf
import com.alibaba.android.arouter.launcher.ARouter
import com.tormeren.DeviceCodes
import com.tormeren.base.image.ImageLoader
import com.tormeren.base.net.BaseObserver
import com.tormeren.base.util.RxUtils
import com.tormeren.device_manager.R
import com.tormeren.device_manager.controller.DeviceBluetoothController
import com.tormeren.flyble.BaseBluetoothFragment
import com.tormeren.flyble.BluetoothDeviceController
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.util.concurrent.TimeUnit

/**
 * 扫描DFU模式设备的页面
 */
class DFUScanFragment : BaseBluetoothFragment() {

    companion object {
        @JvmStatic
        fun newInstance(deviceCode: String, firmwareVersion: String, deviceSupportT: Boolean, forceNewest: Boolean? = null): DFUScanFragment {
            val fragment = DFUScanFragment()
            fragment.arguments = bundleOf(
                    "key_device_code" to deviceCode,
                    "firmware_version" to firmwareVersion,
                    "key_support_t" to deviceSupportT,
                    "firmware_force_newest" to forceNewest
            )
            return fragment
        }
    }

    /**
     * Starts as "all" and is overwritten twice: from the arguments and, in onDeviceFound, from the
     * found device's Bluetooth name. The remove-bond route sends whichever value was set last.
     */
    private var deviceCode = "all"
    private var mFirmwareVersion: String? = null
    private var mDeviceSupportT: Boolean = false
    private var mForceNewest: Boolean = false

    override fun getLayoutId() = R.layout.device_fragment_dfu_scan

    override fun createDeviceController(): BluetoothDeviceController {
        return DeviceBluetoothController(context, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            // getString gives null when the key is absent, so the code falls back to "all".
            deviceCode = getString("key_device_code")
                    ?: "all"
            mFirmwareVersion = getString("firmware_version")
            mDeviceSupportT = getBoolean("key_support_t", false)
            mForceNewest = getBoolean("firmware_force_newest", false)

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only "q1" and "d1" get their own display name; any other code, including "all", uses the
        // common name. The warning below uses the same choice.
        requireView().findViewById<TextView>(R.id.tv_title)!!.text = getString(R.string.device_dfu_scan_message,
                when (deviceCode) {
                    "q1" -> getString(R.string.device_name_q1)
                    "d1" -> getString(R.string.device_name_d1)
                    else -> getString(R.string.device_name_common)
                })

        requireView().findViewById<TextView>(R.id.tv_message_warning)!!.text = getString(R.string.device_dfu_scan_notice,
                when (deviceCode) {
                    "q1" -> getString(R.string.device_name_q1)
                    "d1" -> getString(R.string.device_name_d1)
                    else -> getString(R.string.device_name_common)
                })
        // The one-argument Html.fromHtml renders markup held in the message string resource.
        requireView().findViewById<TextView>(R.id.tv_message)!!.text = Html.fromHtml(getString(DeviceCodes.getDfuScanMessageRes(deviceCode)))
        ImageLoader.getInstance().load(this, requireView().findViewById<ImageView>(R.id.iv_gif)!!, DeviceCodes.getDfuScanImage(deviceCode))

        requireView().findViewById<Button>(R.id.btn_scan)!!.setOnClickListener {
            restartScan()
        }
    }

    override fun onStart() {
        super.onStart()
        // 蓝牙未开启时先开启蓝牙
        if (!isBluetoothEnabled()) openBluetooth()
    }

    override fun onPause() {
        // The scan is stopped before the base class pauses, so scanning does not continue while
        // the page is paused.
        stopScan()
        super.onPause()
    }

    override fun onProxyGot() {
        super.onProxyGot()
        // The first scan waits until the proxy is available and then runs 250 ms later, without a
        // button press.
        getHandler().postDelayed({
            restartScan()
        }, 250)
    }

    private fun restartScan() {
        startScan("dfuUpgrade")
    }

    override fun onScanStarted() {
        super.onScanStarted()
        // The warning stays hidden until onScanTimeout or a non-DFU result shows it again.
        requireView().findViewById<TextView>(R.id.tv_message_warning)!!.visibility = View.GONE
        startCountDown()
    }

    private var countDown: Disposable? = null

    /**
     * 7s开始倒计时
     */
    private fun startCountDown() {
        // The interval emits 0, 1, 2 and so on immediately and then each second. take(7) keeps
        // ticks 0 to 6, which the mapper turns into 7 down to 1, so the label reads "7s" through
        // "1s" and never "0s". bindToLifecycle ends the sequence with the fragment's lifecycle.
        Observable.interval(0L, 1, TimeUnit.SECONDS)
                .take(7)
                .map(CountdownMapper(7))
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(this.bindToLifecycle())
                .subscribe(object : BaseObserver<Long>() {

                    override fun onNext(aLong: Long) {
                        requireView().findViewById<TextView>(R.id.tv_time)!!.text = String.format("%ss", aLong.toString())
                    }

                    override fun onSubscribe(d: Disposable) {
                        // A rescan ends the countdown of the previous scan, so one sequence shows.
                        countDown?.dispose()
                        countDown = d
                        // Each new countdown swaps the scan button for the scanning indicator.
                        requireView().findViewById<Button>(R.id.btn_scan)!!.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ll_scanning)!!.visibility = View.VISIBLE
                    }

                    // After the last tick the label stays at "1s"; the scanning UI is restored
                    // only by onScanTimeout or onDeviceFound.
                    override fun onComplete() {

                    }
                })
    }

    override fun onScanTimeout() {
        super.onScanTimeout()

        // Same reset as the non-DFU branch of onDeviceFound, so the user can retry with the scan
        // button.
        requireView().findViewById<TextView>(R.id.tv_message_warning)!!.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_scan)!!.visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_scanning)!!.visibility = View.GONE
    }

    override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
        super.onDeviceFound(device, rssi)

        val name = device.name
        // The code from the found device's name replaces the one passed in. It decides the
        // bonded-device check and the upgrade code below.
        deviceCode = DeviceCodes.getDeviceCodeByBluetoothName(name)

        // When a bonded device of this type exists, Bluetooth is restarted with that device's name
        // instead of upgrading. The remove-bond callbacks below then either rescan or open the
        // remove-bond page.
        if (checkHasBondedDevice(DeviceCodes.getDeviceTypeByCode(deviceCode))) {
            restartBluetooth(DeviceCodes.getDeviceNameByBluetoothName(name))
        } else {
            if (isDfuDevice(device)) {
                // Sends the found device's name and address plus the stored arguments under the
                // same keys newInstance uses. The device code first goes through
                // getUpgradeDeviceCode.
                ARouter.getInstance().build("/device/firmware_upgrade")
                        .withString("device_name", device.name)
                        .withString("device_address", device.address)
                        .withString("key_device_code", DeviceCodes.getUpgradeDeviceCode(deviceCode))
                        .withString("firmware_version", mFirmwareVersion)
                        .withBoolean("key_support_t", mDeviceSupportT)
                        .withBoolean("firmware_force_newest", mForceNewest)
                        .navigation(activity)
                // Finishing the host activity means going back from the upgrade screen skips this
                // scan page.
                activity.finish()
            } else {
                // A device that is not in DFU mode gets the same retry UI as a timeout.
                requireView().findViewById<TextView>(R.id.tv_message_warning)!!.visibility = View.VISIBLE
                requireView().findViewById<Button>(R.id.btn_scan)!!.visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_scanning)!!.visibility = View.GONE
            }
        }
    }

    override fun onDeviceRemoveBondFailed(device: BluetoothDevice?) {
        super.onDeviceRemoveBondFailed(device)
        ARouter.getInstance().build("/device/remove_bond")
                .withString("key_device_code", deviceCode)
                .withBoolean("key_remove_bond_when_upgrade_firmware", true)
                .navigation(activity)
    }

    override fun onDeviceRemoveBondSuccess(device: BluetoothDevice) {
        super.onDeviceRemoveBondSuccess(device)
        // Once the bond is removed, the scan runs again with the same mode string used by
        // restartScan.
        startScan("dfuUpgrade")
    }

    /**
     * Turns a tick index into seconds left: with total 7, tick 0 gives 7 and tick 6 gives 1.
     */
    private class CountdownMapper(private val total: Int) : Function<Long, Long> {
        override fun apply(aLong: Long): Long {
            return total - aLong
        }

    }

}
