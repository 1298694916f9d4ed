/*
 * Presenter side of the device card: one request to check whether the firmware is current.
 */
package com.tormeren.device_manager.ui.home.device

import android.content.Context

/**
 * 设备卡片的数据：查询手柄固件是否最新。
 */
interface DeviceInfoContractPresenter {

    fun checkFirmwareVersion(context: Context, deviceCode: String, firmwareVersion: String?)
}
