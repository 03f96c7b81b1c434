/*
 * Holds shared external-storage names; userAvatar is resolved once at class load, so later changes
 * to sdName do not move it.
 */
package cn.com.syrerel.choice.utils;

import android.os.Environment;

import java.io.File;

public class CommonEnv {

    public static String sdName = "modern";

    public static final String ORIGINAL_AVATAR = "original_avatar";
    public static final String CROP_AVATAR = "crop_avatar";
    public static File userAvatar = new File(
            Environment.getExternalStorageDirectory(), sdName + "/userAvatar");
}
