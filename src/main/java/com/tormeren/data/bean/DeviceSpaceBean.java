/*
 * Holds a total capacity and a usable capacity as longs.
 */
package com.tormeren.data.bean;

public class DeviceSpaceBean {

    /**
     * 总容量
     */
    public long total;
    /**
     * 可用容量
     */
    public long usable;
}
