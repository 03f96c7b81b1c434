/*
 * Converts between JSON text and objects with Gson, and has a list helper that first splits an
 * array with org.json. Each call builds a fresh default Gson, so no configuration or state is
 * shared between calls.
 */
package cn.com.syrerel.choice.http;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

    private static final String TAG = "JSONHelper";

    /**
     * Returns an ArrayList of T, generated from the given JSON String
     */
    public static <T> ArrayList<T> getList(String JSONString, Class<T> classOfT) {
        ArrayList<T> data = new ArrayList<T>();
        JSONArray array = null;
        try {
            // Text that does not parse is logged and leaves array null, so the method returns an
            // empty list instead of throwing.
            array = new JSONArray(JSONString);
        } catch (JSONException e) {
            Log.e(TAG, "Error in getList - " + e);
        }
        if (array != null && array.length() > 0) {
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                try {
                    // Elements that are not JSON objects are logged and skipped, so the list can
                    // be shorter than the array. Gson's own mapping errors are not caught here.
                    JSONObject object = array.getJSONObject(i);
                    T entity = gson.fromJson(object.toString(), classOfT);
                    data.add(entity);
                } catch (JSONException e) {
                    Log.e(TAG, "Error in getList - " + e);
                }
            }
        }
        return data;
    }

    /**
     * 字符串转对象
     */
    public static <T> T getObject(String JSONString, Class<T> classOfT) {
        Gson gson = new Gson();
        T entity = gson.fromJson(JSONString, classOfT);
        return entity;
    }

    /**
     * 对象转字符串
     */
    public static String getStringFromObject(Object src) {
        Gson gson = new Gson();
        String result = gson.toJson(src);
        return result;
    }
}
