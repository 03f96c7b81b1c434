/*
 * Stand-in for cn.com.pc.framwork.utils.network.MetadataUtils of the maker's in-house app framework
 * (not available): reads the <meta name="..." content="..."> tags of an HTML page.
 */
package cn.com.pc.framwork.utils.network;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetadataUtils {
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");

    /**
     * The name/content pairs of the page's meta tags, or null when there are none. A content that
     * is a JSON array ("[...]") is kept as a JSONArray, any other as a String.
     */
    public static Metadata praseHtml(String html) {
        if (html == null) {
            return null;
        }
        Metadata metadata = new Metadata();
        Matcher tag = META.matcher(html);
        while (tag.find()) {
            String name = null;
            String content = null;
            Matcher attribute = ATTRIBUTE.matcher(tag.group());
            while (attribute.find()) {
                String value = attribute.group(2) != null ? attribute.group(2) : attribute.group(3);
                if ("name".equalsIgnoreCase(attribute.group(1))) {
                    name = value;
                } else if ("content".equalsIgnoreCase(attribute.group(1))) {
                    content = unescape(value);
                }
            }
            if (name != null && content != null) {
                metadata.put(name, content);
            }
        }
        return metadata.values.isEmpty() ? null : metadata;
    }

    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    public static class Metadata {
        private final Map<String, Object> values = new HashMap<>();

        private void put(String name, String content) {
            String trimmed = content.trim();
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                try {
                    values.put(name, new JSONArray(trimmed));
                    return;
                } catch (JSONException e) {
                    // not JSON: kept as text
                }
            }
            values.put(name, content);
        }

        /** A String or a JSONArray, or null when the page has no such meta tag. */
        public Object get(String name) {
            return values.get(name);
        }

        public String getString(String name, String defValue) {
            Object value = values.get(name);
            return value != null ? value.toString() : defValue;
        }

        /** defValue when the tag is missing or not a whole number. */
        public int getInt(String name, int defValue) {
            Object value = values.get(name);
            if (value == null) {
                return defValue;
            }
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
    }
}
