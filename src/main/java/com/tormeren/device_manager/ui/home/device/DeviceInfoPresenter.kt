/*
 * Asks the server for the firmware list of the controller's upgrade device code. It then tells the
 * view whether the given firmware version is behind the newest entry.
 */
package com.tormeren.device_manager.ui.home.device

import android.content.Context
import com.tormeren.DeviceCodes
import com.tormeren.api.ApiService
import com.tormeren.base.net.BaseResponse
import com.tormeren.base.net.NetClient
import com.tormeren.base.net.NetSchedulers
import com.tormeren.base.net.ResponseObserver
import com.tormeren.base.util.RxUtils
import com.tormeren.data.bean.FirmwareInfoBean
import com.tormeren.driver.DriverUtils

/**
 * 以服务器上该型号最新的固件（列表第一项，版本去掉前缀 V）比较手柄当前的固件版本。
 */
class DeviceInfoPresenter(private val view: DeviceInfoContractView) : DeviceInfoContractPresenter {

    override fun checkFirmwareVersion(context: Context, deviceCode: String, firmwareVersion: String?) {
        NetClient.getInstance().retrofit.create(ApiService::class.java)
            .getFirmwareList(DeviceCodes.getUpgradeDeviceCode(deviceCode))
            .compose(NetSchedulers.commonTransformer())
            .compose(NetSchedulers.handleResponse())
            .compose(RxUtils.applyIo2MainSchedulers())
            .subscribe(object : ResponseObserver<BaseResponse<List<FirmwareInfoBean>>>() {
                override fun onSuccess(response: BaseResponse<List<FirmwareInfoBean>>) {
                    // Takes the first item's version and keeps what follows its last "V": "V1.2.3"
                    // gives "1.2.3", and a version with no "V" is kept whole. An empty or null
                    // list leaves latest null.
                    val latest = response.data?.firstOrNull()?.version?.substringAfterLast("V")
                    // Reports out of date only if both versions are known and the current one
                    // compares lower segment by segment; missing data reports up to date. Only
                    // onSuccess is overridden here, so a failed request calls neither view method
                    // from this code.
                    if (latest != null && !firmwareVersion.isNullOrEmpty()
                        && DriverUtils.isOlderVersion(firmwareVersion, latest)
                    ) {
                        view.firmwareOutOfDate()
                    } else {
                        view.firmwareIsUpToDate()
                    }
                }
            })
    }
}
