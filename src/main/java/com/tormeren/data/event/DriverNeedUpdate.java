package com.tormeren.data.event;

/**
 * <p>
 * 驱动需要更新
 * </p>
 */
public class DriverNeedUpdate {
}
