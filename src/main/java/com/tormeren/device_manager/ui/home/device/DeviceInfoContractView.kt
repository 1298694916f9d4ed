package com.tormeren.device_manager.ui.home.device

/**
 * 设备卡片：固件版本检查的结果。
 */
interface DeviceInfoContractView {

    /** 固件已是最新 */
    fun firmwareIsUpToDate() {}

    /** 固件需要升级 */
    fun firmwareOutOfDate()
}
