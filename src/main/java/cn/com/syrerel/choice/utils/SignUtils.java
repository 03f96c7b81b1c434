/*
 * Produces an MD5 signature over request parameters. The parameters are sorted, joined with the
 * secret into one string, hashed as UTF-8 bytes and rendered as lowercase hex.
 */
package cn.com.syrerel.choice.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名
 */
public class SignUtils {

    /**
     * 参数按key排序拼成 k1=v1&k2=v2，末尾接上key，取MD5（小写十六进制）
     */
    public static String signParamMap(String key, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts keys in case-sensitive String order, so "B" sorts before "a". A null
        // key throws, and a null value is appended as "null". Example: {b=2, a=1} with key k gives
        // "a=1&b=2&key=k".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(key);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned, so -1 becomes "ff", and %02x pads 10
                // to "0a". The 16 digest bytes give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must provide MD5 and UTF-8, so this is only an unchecked wrapper
            // for the checked exceptions.
            throw new IllegalStateException(e);
        }
    }
}
