/*
 * Stand-in for cn.com.pc.framwork.utils.operation.MD5Utils of the maker's in-house app framework
 * (not available).
 */
package cn.com.pc.framwork.utils.operation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /** MD5 of the UTF-8 bytes, as 32 lowercase hex digits. */
    public static String digest2Str(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
