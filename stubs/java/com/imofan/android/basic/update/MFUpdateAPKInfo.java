/*
 * Stand-in for com.imofan.android.basic.update.MFUpdateAPKInfo of the Mofang update SDK (not
 * available): the stand-in update check never finds a new APK, so this carries nothing.
 */
package com.imofan.android.basic.update;

public class MFUpdateAPKInfo {
}
