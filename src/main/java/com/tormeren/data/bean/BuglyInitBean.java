/*
 * Holds a package name and a process name as public strings.
 */
package com.tormeren.data.bean;

public class BuglyInitBean {

    /**
     * 设置包名
     */
    public String packageName;

    /**
     * 设置进程名
     */
    public String processName;

}
