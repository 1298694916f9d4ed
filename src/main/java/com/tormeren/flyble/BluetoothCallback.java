package com.tormeren.flyble;

/**
 * BluetoothDeviceController 的旧名称，升级页的工厂方法仍以此类型返回。
 */
public interface BluetoothCallback extends BluetoothDeviceController {
}
