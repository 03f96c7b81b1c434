/*
 * Holds two permission names, each built by joining the package name with a fixed prefix or
 * suffix.
 */
package cn.com.syrerel.choice;

public final class Manifest {
    public static final class permission {
        public static final String choice = "getui.permission.GetuiService" + "." + "cn.com.syrerel.choice";
        public static final String JPUSH_MESSAGE = "cn.com.syrerel.choice" + "." + "permission.JPUSH_MESSAGE";
    }
}
