/*
 * Base fragment that drives the Bluetooth workflow for its subclasses: it turns the adapter on,
 * scans, pairs, removes pairs and connects, using a BluetoothDeviceController that the subclass
 * supplies. Control goes out through the controller and comes back through the
 * BluetoothContract.IView callbacks and three broadcast receivers, which log, start or cancel
 * handler timeouts, and call open hooks that subclasses override. A multi-step job is kept
 * together by the string currentAction. For example, "reconnect" makes a finished bond removal
 * switch Bluetooth off, and the adapter-off broadcast then switches it back on. mBluetoothDevice
 * and isConnected hold the current device and link state, and the receivers read and update them.
 */
package com.tormeren.flyble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.IntentUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.tormeren.base.common.AppLog
import com.tormeren.base.common.FZFragment
import com.tormeren.base.util.ActivityFragmentUtils
import com.tormeren.base.widget.FZDialog
import com.tormeren.device_manager.R
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 *
 * 所有需要使用蓝牙的Fragment的基类
 */
abstract class BaseBluetoothFragment : FZFragment(), BluetoothContract.IView {

    //蓝牙操作类
    private lateinit var operator: BluetoothDeviceController

    /**
     * Set to the scan start time in onScanStarted, then replaced by the elapsed milliseconds in
     * onDeviceFound. For example, a start at 10000 and a find at 12500 store 2500.
     */
    private var scanTimestamp:Long = 0L

    /**
     * Holds the same start-then-elapsed value for pairing: it is set in onDeviceBond and turned
     * into a duration by onDeviceBondSuccess or onDeviceBondFailed.
     */
    private var bondTimestamp:Long = 0L

    /**
     * Start-then-elapsed time for bond removal: it is set in onDeviceRemoveBond and turned into a
     * duration by the success or failure callback.
     */
    private var removeBondTimestamp:Long = 0L

    //已连接或者待连接的设备
    protected var mBluetoothDevice: BluetoothDevice? = null

    //当前连接状态
    protected var isConnected: Boolean = false

    //记录扫描连接的type,0为系统连接，1为DFU，2为大厅连接
    private var connectType = 0

    /**
     * True while the location-settings dialog is on screen, so the GPS check does not stack a
     * second dialog. Either dialog button sets it back to false.
     */
    private var hasDialogShown = false

    //当前执行的操作
    protected var currentAction: String = "None"

    /** 蓝牙操作类，由子类提供 */
    protected abstract fun createDeviceController(): BluetoothDeviceController

    /** 页面是否需要蓝牙、定位 */
    open fun needBluetooth(): Boolean = false

    open fun needLocation(): Boolean = false

    /**
     * The controller has to exist before any other member touches the lateinit operator, so it is
     * built here, ahead of onStart and onViewCreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        operator = createDeviceController()
    }

    /**
     * The receivers are registered on the host activity, so if getActivity() is null here no
     * broadcasts are received. They stay registered until onStop.
     */
    override fun onStart() {
        super.onStart()
        //注册广播监听
        val activity = getActivity()
        //蓝牙状态监听
        val intentFilter = IntentFilter()
        intentFilter.addAction(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
        activity?.registerReceiver(mBluetoothStateReceiver, intentFilter)
        //配对变化状态监听
        val bondFilter = IntentFilter(android.bluetooth.BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        activity?.registerReceiver(mBondStateReceiver, bondFilter)
        //连接变化状态监听
        val connectFilter = IntentFilter()
        connectFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_CONNECTED)
        connectFilter.addAction(android.bluetooth.BluetoothDevice.ACTION_ACL_DISCONNECTED)
        activity?.registerReceiver(mConnectStateReceiver, connectFilter)
    }

    /**
     * Attaching here and detaching in onDestroyView means controller callbacks reach this view
     * only while the fragment has a view. The controller itself lives until onDestroy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        operator.attachView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        operator.detachView()
    }

    /**
     * unregisterReceiver throws if a receiver is not registered, so the whole cleanup sits in one
     * try block and is logged instead of crashing. Clearing the handler stops pending timeouts
     * from firing after the fragment stops.
     */
    override fun onStop() {
        try {
            //注销广播监听
            val activity = getActivity()
            activity?.unregisterReceiver(mBluetoothStateReceiver)
            activity?.unregisterReceiver(mBondStateReceiver)
            activity?.unregisterReceiver(mConnectStateReceiver)
            //去掉Handler消息
            getHandler().removeCallbacks(scanTimeoutRunnable)
            getHandler().removeCallbacks(connectTimeoutRunnable)
            getHandler().removeCallbacks(createBondTimeoutRunnable)
            getHandler().removeCallbacks(removeBondTimeoutRunnable)
            // Also clears the 2-second connect check and any other callback left on the handler.
            getHandler().removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            Log.w(TAG, "广播未注册过或已被解除")
        }
        super.onStop()
    }

    /**
     * The controller is released only here, after onStop and onDestroyView, so it outlives view
     * re-creation.
     */
    override fun onDestroy() {
        //释放资源
        operator.release()
        super.onDestroy()
    }

    open fun isBluetoothEnabled(): Boolean {
        return operator.isBluetoothEnabled()
    }

    /**
     * The action is recorded as "openBluetooth" so that reDoCurrentAction can clear it after the
     * user enables Bluetooth.
     */
    open fun openBluetooth() {
        currentAction = "openBluetooth"
        operator.openBluetooth()
    }

    /**
     * The system enable screen is launched for a result with request code 1. onActivityResult then
     * reports either onBluetoothOpened or onBluetoothOpenDeny. If no activity can handle the
     * intent, the device is treated as having no Bluetooth.
     */
    override fun callOpenBluetooth() {
        val enableBtIntent = Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE)
        //先判断是否设备支持蓝牙
        if (IntentUtils.isIntentAvailable(enableBtIntent)) {
            startActivityForResult(enableBtIntent, ACTION_REQUEST_ENABLE_BLUETOOTH)
        } else {
            val msg = getString(R.string.device_no_bluetooth)
            onBluetoothOpenFailed(msg)
        }
    }

    /**
     * 开始进行设备扫描
     * @param  action 当前执行的操作
     */
    protected fun startScan(action:String) {
        //先判断当前Activity是否拥有定位权限
        currentAction = action
        val activity = getActivity()
        // The permission request needs an activity. When the fragment is detached, it falls back
        // to the top activity.
        val rxPermissions = RxPermissions(
                (if (activity != null) activity else ActivityUtils.getTopActivity()))
        // The permission result comes back asynchronously, and currentAction is read only when the
        // grant arrives. A change made in between decides the branch. A denial does nothing here,
        // and errors are only logged.
        rxPermissions.request(android.Manifest.permission.ACCESS_FINE_LOCATION).subscribe({ granted ->
            if (granted!!) {
                if (operator.isBluetoothEnabled()) {
                    // "scan" and "reconnect" scan with connectType (0 system, 2 app). "dfuUpgrade"
                    // always scans with type 1. Any other action does not scan.
                    when (this@BaseBluetoothFragment.currentAction) {
                        "scan" ->
                            operator.startScan(connectType)
                        "reconnect" ->
                            operator.startScan(connectType)
                        "dfuUpgrade" ->
                            operator.startScan(1)
                        else -> {
                        }
                    }
                } else {
                    //请求开启蓝牙
                    operator.openBluetooth()
                }
            }
        }, { e ->
            AppLog.error("出错了," + e.message)
        })
    }

    //停止扫描
    protected fun stopScan() {
        // The pending GPS check is cancelled so that a stopped scan does not open the location
        // dialog.
        getHandler().removeCallbacks(checkGpsRunnable)
        // currentAction is reset only when it is one of these four actions and the controller is
        // still scanning. Otherwise the action is left as it was.
        if (ObjectUtils.equals(currentAction, "scan") || ObjectUtils.equals(currentAction, "dfuUpgrade") || ObjectUtils.equals(currentAction, "reconnect") || ObjectUtils.equals(currentAction, "connect")) {
            if (operator.isScanning()) {
                operator.stopScan()
                currentAction = "None"
            }
        }
    }

    //配对处理
    open fun checkDeviceBonded(mDeviceName:String, mDeviceAddress:String) : Boolean {
        return operator.checkDeviceBonded(mDeviceName, mDeviceAddress)
    }

    open fun checkHasBondedDevice(deviceType:Int) : Boolean {
        return operator.checkHasBondedDevice(deviceType)
    }

    /**
     * currentAction is set before the bond removal starts. The bond receiver uses it once
     * BOND_NONE arrives: "removeBondAndRestartBluetooth" then turns Bluetooth off, and the
     * adapter-off receiver turns it back on.
     */
    fun removeBond(restartBluetooth:Boolean, deviceType:Int, deviceMac:String? = null) {
        currentAction = if (restartBluetooth) "removeBondAndRestartBluetooth" else "removeBond"
        if (deviceMac == null) {
            removeBond(deviceType)
        } else {
            removeBond(deviceMac)
        }

    }

    /**
     * A false result from the controller is reported straight away as a failed removal with no
     * device, and that resets currentAction to "None".
     */
    public fun removeBond(deviceType:Int) {
        if (!operator.removeBondByType(deviceType)) {
            onDeviceRemoveBondFailed(null)
        }
    }

    public fun removeBond(deviceMac:String?) {
        if (deviceMac == null) {
            onDeviceRemoveBondFailed(null)
        } else {
            // The device is looked up by MAC through the controller. A false result from
            // removeBond is reported with this device, so the failure log can name it.
            val device: BluetoothDevice = operator.getBondedDevice(deviceMac)
            if (!operator.removeBond(device)) {
                onDeviceRemoveBondFailed(device)
            }
        }
    }

    /**
     * Begins the reconnect chain: remove the bond, then bond removed, then Bluetooth off, then
     * Bluetooth back on, with the receivers driving each step. connectType is also set here for
     * later scans: 0 for a system connection, 2 for a connection through the app.
     */
    fun reconnected(systemConnect: Boolean, deviceType: Int, deviceMac: String? = null) {
        currentAction = "reconnect"
        connectType = if (systemConnect) 0 else 2
        if (deviceMac == null) {
            removeBond(deviceType)
        } else {
            removeBond(deviceMac)
        }

    }

    /**
     * Called from onDeviceFound only when connectType is 2. This base version only logs, so
     * subclasses override it to do the actual connection.
     */
    open fun connectByApp(device: BluetoothDevice) {
        Log.i(TAG, "通过大厅与" + device.name + "(" + device.address + ")建立连接")
    }

    protected fun isDfuDevice(device: BluetoothDevice) : Boolean {
        return operator.isDfuDevice(device)
    }

    /**
     * Code 1 is the Bluetooth enable screen and code 2 is the location settings screen. For code
     * 2, resultCode is not checked, so the pending action is retried whenever the user comes back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ACTION_REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                onBluetoothOpened()
                reDoCurrentAction()
            } else {
                onBluetoothOpenDeny()
            }
        } else if (requestCode == ACTION_REQUEST_ENABLE_GPS) {
            reDoCurrentAction()
        }
    }

    open fun onGPSOpenDeny() {
        onPermissionDenied()
    }

    /**
     * 打开蓝牙或GPS定位后，自动重新执行原定的操作
     */
    private fun reDoCurrentAction() {
        // "scan", "reconnect" and "dfuUpgrade" start a new scan and keep their action.
        // "removeBondAndRestartBluetooth" and "openBluetooth" fall through to the reset to "None".
        // Any other action returns and is left unchanged.
        when (currentAction) {
            "removeBondAndRestartBluetooth" -> {
            }
            "scan" -> {
                startScan(currentAction)
                return
            }
            "reconnect" -> {
                startScan(currentAction)
                return
            }
            "dfuUpgrade" -> {
                startScan(currentAction)
                return
            }
            "openBluetooth" -> {
            }
            else -> return
        }
        currentAction = "None"
    }

    /**
     * 蓝牙设备相关回调
     */
    //第一步：打开蓝牙
    override fun onBluetoothOpened() {
        Log.i(TAG, "蓝牙已打开")
        //去掉打开蓝牙的Handler消息
        getHandler().removeCallbacks(openBluetoothTimeoutRunnable)
    }

    /**
     * Unlike onBluetoothOpenDeny, this also calls onOperationFailed.
     */
    open fun onBluetoothOpenFailed(message:String) {
        Log.w(TAG, message)
        //去掉打开蓝牙的Handler消息
        getHandler().removeCallbacks(openBluetoothTimeoutRunnable)
        onOperationFailed()
    }

    open fun onBluetoothOpenDeny() {
        Log.w(TAG, "用户拒绝打开蓝牙")
        //去掉打开蓝牙的Handler消息
        getHandler().removeCallbacks(openBluetoothTimeoutRunnable)
    }

    /**
     * Clearing mBluetoothDevice makes the bond and ACL receivers ignore broadcasts (with the
     * default isDeviceCanUse) until a device is set again.
     */
    override fun onBluetoothClosed() {
        Log.i(TAG, "蓝牙已关闭")
        mBluetoothDevice = null
        isConnected = false
    }

    override fun onBluetoothCloseFailed(message:String) {
        Log.w(TAG, message)
        onOperationFailed()
    }

    //第二步：开始扫描
    override fun onScanStarted() {
        // Two timers start here. The 7 s scan timeout is cancelled by onDeviceFound. The 1 s
        // location check is cancelled by onLeScanGotResult, so it fires only when nothing has come
        // back within a second.
        scanTimestamp = System.currentTimeMillis()
        Log.i(TAG, "开始扫描,扫描模式：$currentAction,当前时间：$scanTimestamp")
        //7秒后扫描超时
        getHandler().postDelayed(scanTimeoutRunnable, TIMEOUT_SCAN)
        //1秒后检查GPS开启情况
        getHandler().postDelayed(checkGpsRunnable, 1000)
    }

    open fun onBluetoothOpenTimeout() {
        Log.i(TAG, "打开蓝牙超时")
    }

    //打开蓝牙超时的Runnable
    private var openBluetoothTimeoutRunnable = object:Runnable {
        override fun run() {
            this@BaseBluetoothFragment.onBluetoothOpenTimeout()
        }
    }

    //扫描超时的Runnable
    private var scanTimeoutRunnable = object:Runnable {
        override fun run() {
            this@BaseBluetoothFragment.onScanTimeout()
        }
    }

    /**
     * This cancels only the GPS check. The scan timeout is still pending until a device is found
     * or the scan is stopped.
     */
    override fun onLeScanGotResult() {
        //去掉检查GPS状态的Handler消息
        getHandler().removeCallbacks(checkGpsRunnable)
    }

    /**
     * Stops the scan through stopScan, which also clears the GPS check. Subclasses override this
     * to report the timeout.
     */
    open fun onScanTimeout() {
        Log.i(TAG, "扫描超时")
        stopScan()
    }

    override fun onScanStopped() {
        Log.i(TAG, "停止扫描")
    }

    /**
     * Fires 1 s after the scan starts if no result has arrived. It stops the scan, then sets the
     * action to "scan" so that returning from location settings (request code 2) starts a new scan
     * through reDoCurrentAction.
     */
    private var checkGpsRunnable = object : Runnable {
        override fun run() {
            //不论有没有打开GPS设备，均将扫描停止
            stopScan()
            currentAction = "scan"
            checkLocationManagerEnabled()
        }
    }

    //第三步：扫描到设备
    override fun onDeviceFound(device: BluetoothDevice, rssi: Int) {
        // Turns the start time into the elapsed time. After this, scanTimestamp no longer holds a
        // start time until the next onScanStarted.
        scanTimestamp = System.currentTimeMillis() - scanTimestamp
        mBluetoothDevice = device
        if (mBluetoothDevice == null) {
            return
        }
        getHandler().removeCallbacks(scanTimeoutRunnable)
        Log.i(TAG, "扫描到" + device.name + "(" + device.address + ")，信号值：" + rssi + ",耗时：" + scanTimestamp)
        // Only an app connection (type 2) is continued from here. System connections go on through
        // the bond and connect callbacks.
        if (connectType == 2) {
            connectByApp(device)
        }
    }

    //第四步：与设备配对
    override fun onDeviceBond(device: BluetoothDevice) {
        // Starts the 30 s pairing timeout. A BOND_BONDED broadcast, a bond failure or this timeout
        // ends the wait.
        bondTimestamp = System.currentTimeMillis()
        mBluetoothDevice = device
        Log.i(TAG, "开始与" + device.name + "(" + device.address + ")配对,当前时间：$bondTimestamp")
        getHandler().postDelayed(createBondTimeoutRunnable, TIMEOUT_PAIR)
    }

    //配对成功
    open fun onDeviceBondSuccess(device: BluetoothDevice) {
        // The timeout is also cleared by the bond receiver before this is called. Removing it
        // again is harmless.
        bondTimestamp = System.currentTimeMillis() - bondTimestamp
        mBluetoothDevice = device
        getHandler().removeCallbacks(createBondTimeoutRunnable)
        Log.i(TAG, "与" + device.name + "(" + device.address + ")配对成功，耗时：" + bondTimestamp)
    }

    //配对失败
    override fun onDeviceBondFailed(device: BluetoothDevice) {
        bondTimestamp = System.currentTimeMillis() - bondTimestamp
        mBluetoothDevice = device
        Log.w(TAG, "与" + device.name + "(" + device.address + ")配对失败，耗时：" + bondTimestamp)
        onOperationFailed()
        getHandler().removeCallbacks(createBondTimeoutRunnable)
    }

    //配对超时
    protected open fun createBondTimeout() {
        // Runs when no bond result arrived within TIMEOUT_PAIR. The action is cleared, and the
        // controller cancels the pending bond for the current device, if there is one.
        currentAction = "None"
        val device = mBluetoothDevice
        if (device != null) {
            Log.i(TAG, "未能在" + TIMEOUT_PAIR + "秒内与" + device.name + "配对成功")
            operator.cancelBond(device)
        }
    }

    //Runnable记录创建配对超时
    private val createBondTimeoutRunnable = object : Runnable {
        override fun run() {
            this@BaseBluetoothFragment.createBondTimeout()
        }
    }

    /**
     * Starts the 7 s bond-removal timeout. A BOND_BONDED to BOND_NONE broadcast cancels it through
     * onDeviceRemoveBondSuccess.
     */
    override fun onDeviceRemoveBond(device: BluetoothDevice) {
        removeBondTimestamp = System.currentTimeMillis()
        mBluetoothDevice = device
        Log.i(TAG, "开始与" + device.name + "(" + device.address + ")取消配对,当前时间：$removeBondTimestamp")
        getHandler().postDelayed(removeBondTimeoutRunnable, TIMEOUT_UNPAIR)
    }

    //取消配对成功
    open fun onDeviceRemoveBondSuccess(device: BluetoothDevice) {
        // Only timing and logging happen here. What comes next is decided by the bond receiver
        // after this returns, based on currentAction.
        removeBondTimestamp = System.currentTimeMillis() - removeBondTimestamp
        mBluetoothDevice = device
        getHandler().removeCallbacks(removeBondTimeoutRunnable)
        Log.i(TAG, "与" + device.name + "(" + device.address + ")取消配对成功，耗时：" + removeBondTimestamp)
    }

    /**
     * This is the shared end for every failed removal: a controller refusal (device may be null),
     * an unknown MAC, or the timeout. Each of them clears the action, stops the timer and calls
     * onOperationFailed.
     */
    override fun onDeviceRemoveBondFailed(device: BluetoothDevice?) {
        if (device != null) {
            Log.w(TAG, "与" + device.name + "取消配对失败,耗时：" + removeBondTimestamp)
        }
        currentAction = "None"
        removeBondTimestamp = System.currentTimeMillis() - removeBondTimestamp
        mBluetoothDevice = device
        getHandler().removeCallbacks(removeBondTimeoutRunnable)
        onOperationFailed()
    }

    //取消配对超时
    protected open fun removeBondTimeout() {
        // Runs TIMEOUT_UNPAIR ms after onDeviceRemoveBond when no BOND_NONE broadcast came in, and
        // it is treated the same as a failure.
        currentAction = "None"
        Log.i(TAG, "未能在" + TIMEOUT_UNPAIR + "秒内与" + mBluetoothDevice?.name + "取消配对成功")
        onDeviceRemoveBondFailed(mBluetoothDevice)
    }

    //Runnable记录取消配对超时
    private val removeBondTimeoutRunnable = object : Runnable {
        override fun run() {
            this@BaseBluetoothFragment.removeBondTimeout()
        }
    }

    //第五步：与设备建立连接
    override fun onDeviceConnect(device: BluetoothDevice) {
        Log.i(TAG, "通过反射与" + device.name + "(" + device.address + ")建立连接")
    }

    open fun onDeviceConnectFailed(device: BluetoothDevice) {
        mBluetoothDevice = device
        Log.w(TAG, "与" + device.name + "(" + device.address + ")连接失败")
        onOperationFailed()
    }

    //连接成功
    open fun onDeviceConnected(device: BluetoothDevice) {
        mBluetoothDevice = device
        Log.i(TAG, "与" + device.name + "(" + device.address + ")连接成功")
    }

    override fun onDeviceDisconnect(device: BluetoothDevice) {
        Log.i(TAG, "通过反射与" + device.name + "(" + device.address + ")断开连接")
    }

    open fun onDeviceDisconnected(device: BluetoothDevice) {
        Log.i(TAG, "与" + device.name + "(" + device.address + ")的连接已断开")
    }

    /**
     * 检查GPS的状态
     */
    private fun checkLocationManagerEnabled(): Boolean {
        // Returns true when there is no activity or location is on. It returns false while the
        // dialog is showing, whether the dialog was just opened or was already open.
        val activity = getActivity()
        if (activity != null) {
            val gpsEnabled: Boolean
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Before API 28 there is no single location switch, so an enabled GPS or network
            // provider counts as location being on (the passive provider is always enabled).
            gpsEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) locationManager.isLocationEnabled else locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            if (!gpsEnabled) {
                if (hasDialogShown) {
                    return false
                }
                val confirmDialog = FZDialog.Builder().setTitle(getString(R.string.msg_location_permission_on_10_title)).setContent(getString(R.string.msg_location_permission_on_10)).setNegativeText(getString(R.string.cancel)).setPositiveText(getString(R.string.setting_now)).setCancelable(false).setPositiveListener(FZDialog.OnActionListener { dialogFragment ->
                    dialogFragment.dismiss()
                    //调用系统打开GPS定位的设置界面
                    val intent = Intent()
                    intent
                            .setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    // Request code 2 brings the user back through onActivityResult, which retries
                    // the pending action.
                    startActivityForResult(intent,
                            ACTION_REQUEST_ENABLE_GPS)
                    hasDialogShown = false
                }).setNegativeListener(FZDialog.OnActionListener {
                        dialogFragment ->
                    dialogFragment.dismissAllowingStateLoss()
                    // Declining goes on to onPermissionDenied by way of onGPSOpenDeny.
                    onGPSOpenDeny()
                    hasDialogShown = false
                }).build()
                ActivityFragmentUtils.showDialogFragment(activity.supportFragmentManager,
                        confirmDialog)
                hasDialogShown = true
                return false
            }
        }
        return true
    }

    override fun onProxyGot() {}

    /** 定位权限或定位被拒绝 */
    open fun onPermissionDenied() {}

    /** 打开、关闭蓝牙、配对、取消配对或连接失败 */
    open fun onOperationFailed() {}

    /** 关闭蓝牙再打开（关闭的广播里重新打开） */
    fun restartBluetooth(deviceName: String) {
        Log.i(TAG, "重启蓝牙后重新连接$deviceName")
        currentAction = "restartBluetooth"
        operator.closeBluetooth()
    }

    /** 通过系统连接该地址的手柄：未配对时先配对，配对成功后在配对广播里连接 */
    fun systemConnect(deviceMac: String) {
        // The controller resolves the device from the MAC, and it is stored before bonding so that
        // the bond receiver accepts broadcasts for it.
        val device = operator.getBondedDevice(deviceMac)
        mBluetoothDevice = device
        // If the device is not bonded, the connection is deferred: with the action set to "bond",
        // the BOND_BONDED broadcast connects it later and resets the action.
        if (device.bondState != BluetoothDevice.BOND_BONDED) {
            currentAction = "bond"
            operator.createBond(device)
        } else if (operator.connect(device)) {
            // 同配对广播里的连接：2 秒后再看是否连上
            getHandler().postDelayed({
                // The link state is checked once, 2 s after connect returns true. A connection
                // that is still forming at that point is reported as failed.
                if (operator.isDeviceConnected(device)) {
                    isConnected = true
                    onDeviceConnected(device)
                } else {
                    onDeviceConnectFailed(device)
                }
            }, 2000L)
        } else {
            onDeviceConnectFailed(device)
        }
    }

    open fun onConnectTimeout() {}

    open fun onBluetoothIdle(){}

    //监听蓝牙开启状态
    private val mBluetoothStateReceiver: BluetoothStateReceiver = BluetoothStateReceiver()

    /**
     * Handles adapter on/off broadcasts. Only completed transitions are acted on (TURNING_OFF to
     * OFF, TURNING_ON to ON). A missing extra shows up as -1.
     */
    private inner class BluetoothStateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            //状态变化后的
            val state = intent.getIntExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, -1)
            //状态变化前的
            val previousState = intent.getIntExtra(
                    android.bluetooth.BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1)
            Log.d(TAG, String.format("[Broadcast] Action received: %s, state changed form %s to %s",
                    android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED,
                    getAdapterStateName(previousState),
                    getAdapterStateName(state)))
            if (state == android.bluetooth.BluetoothAdapter.STATE_OFF) {
                if (previousState == android.bluetooth.BluetoothAdapter.STATE_TURNING_OFF) {
                    this@BaseBluetoothFragment.onBluetoothClosed()
                    // The three restart actions turn Bluetooth back on and arm a 7 s open timeout,
                    // which the STATE_ON branch cancels. A switch-off for any other action clears
                    // the action.
                    when (this@BaseBluetoothFragment.currentAction) {
                        //重连
                        "reconnect" -> {
                            getHandler().postDelayed(openBluetoothTimeoutRunnable,
                                    7000)
                            operator.openBluetooth()
                        }
                        "restartBluetooth" -> {
                            getHandler().postDelayed(openBluetoothTimeoutRunnable,
                                    7000)
                            operator.openBluetooth()
                        }
                        "removeBondAndRestartBluetooth" -> {
                            getHandler().postDelayed(openBluetoothTimeoutRunnable,
                                    7000)
                            operator.openBluetooth()
                        }
                        else -> {
                            this@BaseBluetoothFragment.currentAction = "None"
                        }
                    }
                }
            } else if (state == android.bluetooth.BluetoothAdapter.STATE_ON) {
                // The timeout is removed here as well as in onBluetoothOpened, so a subclass
                // override that skips super still stops it.
                if (previousState == android.bluetooth.BluetoothAdapter.STATE_TURNING_ON) {
                    getHandler().removeCallbacks(openBluetoothTimeoutRunnable)
                    this@BaseBluetoothFragment.onBluetoothOpened()
                }
            }
        }

        // Maps an adapter state to a readable name for the log. Unknown values keep their number,
        // for example "未知状态 (-1)".
        private fun getAdapterStateName(state: Int): String {
            return when (state) {
                BluetoothAdapter.STATE_OFF -> {
                    "已关闭"
                }
                BluetoothAdapter.STATE_ON -> {
                    "已打开"
                }
                BluetoothAdapter.STATE_TURNING_OFF -> {
                    "正在关闭"
                }
                BluetoothAdapter.STATE_TURNING_ON -> {
                    "正在打开"
                }
                else -> {
                    "未知状态 ($state)"
                }
            }
        }
    }

    private val mBondStateReceiver: BondStateReceiver = BondStateReceiver()

    private inner class BondStateReceiver : BroadcastReceiver() {

        // Only broadcasts for the device whose address matches mBluetoothDevice get through. The
        // device from the intent then replaces the stored one.
        override fun onReceive(context: Context, intent: Intent) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1)
            val preBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1)
            if (this@BaseBluetoothFragment.mBluetoothDevice == null || device == null || device.address != this@BaseBluetoothFragment.mBluetoothDevice!!.address) {
                return
            }
            Log.d(TAG, String.format("[Broadcast] Action received: %s, bond state changed form %s to: %s",
                    BluetoothDevice.ACTION_BOND_STATE_CHANGED,
                    getBondStateName(preBondState),
                    getBondStateName(bondState)))
            this@BaseBluetoothFragment.mBluetoothDevice = device
            when (bondState) {
            //取消配对情况
                BluetoothDevice.BOND_NONE -> {
                    // The previous state tells apart a failed pairing (BONDING to NONE) from a
                    // finished bond removal (BONDED to NONE).
                    when (preBondState) {
                        BluetoothDevice.BOND_BONDING -> {
                            getHandler().removeCallbacks(createBondTimeoutRunnable)
                            this@BaseBluetoothFragment.onDeviceBondFailed(device)
                        }
                        BluetoothDevice.BOND_BONDED -> {
                            getHandler().removeCallbacks(removeBondTimeoutRunnable)
                            this@BaseBluetoothFragment.onDeviceRemoveBondSuccess(device)
                            // After a removal, "scan" pairs the device again.
                            // "removeBondAndRestartBluetooth" and "reconnect" switch the adapter
                            // off, and the state receiver then switches it back on.
                            if (this@BaseBluetoothFragment.currentAction == "scan") {
                                operator.createBond(device)
                            } else if (this@BaseBluetoothFragment.currentAction == "removeBondAndRestartBluetooth" || this@BaseBluetoothFragment.currentAction == "reconnect") {
                                operator.closeBluetooth()
                            }
                        }
                        else -> {
                        }
                    }
                }
            //已配对
                BluetoothDevice.BOND_BONDED -> {
                    // This runs for any change into BONDED, whatever the previous state was, and
                    // always goes on to connect.
                    getHandler().removeCallbacks(createBondTimeoutRunnable)
                    if (this@BaseBluetoothFragment.currentAction == "bond") {
                        this@BaseBluetoothFragment.currentAction = "None"
                    }
                    this@BaseBluetoothFragment.onDeviceBondSuccess(device)
                    // Same 2 s check as in systemConnect: the connection is counted as made only
                    // if the controller reports it connected after the delay.
                    if (operator.connect(device)) {
                        getHandler().postDelayed(object : Runnable {
                            override fun run() {
                                if (operator.isDeviceConnected(device)) {
                                    this@BaseBluetoothFragment.isConnected = true
                                    this@BaseBluetoothFragment.onDeviceConnected(device)
                                } else {
                                    this@BaseBluetoothFragment.onDeviceConnectFailed(device)
                                }
                            }
                        }, 2000L)
                    } else {
                        this@BaseBluetoothFragment.onDeviceConnectFailed(device)
                    }
                }
            }
        }

        private fun getBondStateName(state: Int): String {
            return when (state) {
                BluetoothDevice.BOND_NONE -> {
                    "未配对"
                }
                BluetoothDevice.BOND_BONDING -> {
                    "正在配对中"
                }
                BluetoothDevice.BOND_BONDED -> {
                    "已配对"
                }
                else -> {
                    "配对状态未知"
                }
            }
        }
    }

    private val mConnectStateReceiver: ConnectStateReceiver = ConnectStateReceiver()

    private inner class ConnectStateReceiver : BroadcastReceiver() {
        // ACL broadcasts are used only for a device with a non-empty name that passes
        // isDeviceCanUse. Every action other than ACL_CONNECTED sets isConnected to false.
        override fun onReceive(context: Context, intent: Intent) {
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            if (device != null && !StringUtils.isEmpty(device.name) && this@BaseBluetoothFragment.isDeviceCanUse(device)) {
                this@BaseBluetoothFragment.mBluetoothDevice = device
                val action = StringUtils.null2Length0(intent.action)
                when (action) {
                    BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED -> {
                        this@BaseBluetoothFragment.isConnected = false
                    }
                    BluetoothDevice.ACTION_ACL_CONNECTED -> {
                        Log.i(TAG, String.format("[Broadcast] Action received: %s", BluetoothDevice.ACTION_ACL_CONNECTED))
                        this@BaseBluetoothFragment.isConnected = true
                        this@BaseBluetoothFragment.onDeviceConnected(device)
                    }
                    BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                        Log.i(TAG, String.format("[Broadcast] Action received: %s", BluetoothDevice.ACTION_ACL_DISCONNECTED))
                        this@BaseBluetoothFragment.onDeviceDisconnected(device)
                        this@BaseBluetoothFragment.isConnected = false
                    }
                    else -> {
                        this@BaseBluetoothFragment.isConnected = false
                    }
                }
            }
        }

    }


    /**
     * With the default rule, nothing is accepted while no device is set. Subclasses can override
     * it to accept other devices.
     */
    protected open fun isDeviceCanUse(device: BluetoothDevice): Boolean {
        return mBluetoothDevice != null && device.address == mBluetoothDevice!!.address
    }

    //连接超时的Handler消息
    protected val connectTimeoutRunnable: Runnable = object : Runnable {
        // Calls onConnectTimeout, which is empty in this class. onStop removes this callback.
        override fun run() {
            this@BaseBluetoothFragment.onConnectTimeout()
        }
    }

    companion object {
        private const val TAG = "Bluetooth "

        /**
         * All three timeouts are in milliseconds: pairing 30 s, scanning 7 s, bond removal 7 s.
         */
        const val TIMEOUT_PAIR = 30000L

        const val TIMEOUT_SCAN = 7000L

        const val TIMEOUT_UNPAIR = 7000L

        private const val ACTION_REQUEST_ENABLE_BLUETOOTH = 1

        private const val ACTION_REQUEST_ENABLE_GPS = 2
    }
}
