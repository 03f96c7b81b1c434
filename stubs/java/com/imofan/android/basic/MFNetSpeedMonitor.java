/*
 * Stand-in for com.imofan.android.basic.MFNetSpeedMonitor of the Mofang analytics SDK (not
 * available): measures nothing.
 */
package com.imofan.android.basic;

public class MFNetSpeedMonitor {

    public static void setMonitorEnable(boolean enable) {
    }
}
