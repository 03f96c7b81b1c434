/*
 * Reads typed values from org.json objects or raw JSON text with a fallback default, and maps
 * between JSON and model classes with Gson. Each String overload parses the text and then
 * delegates to its JSONObject overload, so both share one rule. A parse error, a missing key, an
 * unconvertible value, a null object or an empty name all yield the default instead of an
 * exception.
 */
package cn.com.syrerel.choice.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JSONUtils {

	/**
	 * The private constructor blocks instances; only the static methods are used.
	 */
	private JSONUtils() {
	}

	public static long getLong(JSONObject jsonObject, String name, long defaultVal) {

		if (jsonObject != null && !android.text.TextUtils.isEmpty(name)) {
			try {
				// org.json converts numeric strings, so "15" reads as 15. A non-numeric value
				// throws, and the default is returned instead.
				return jsonObject.getLong(name);
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultVal;
	}

	public static long getLong(String jsonData, String name, long defaultVal) {

		if (!android.text.TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return getLong(jsonObject, name, defaultVal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultVal;
	}


	public static int getInt(JSONObject jsonObject, String name, int defaultVal) {
		if (jsonObject!=null && !android.text.TextUtils.isEmpty(name)) {
			try {
				// Doubles are truncated toward zero, so 3.9 reads as 3.
				return jsonObject.getInt(name);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		return defaultVal;
	}

	public static int getInt(String jsonData, String name, int defaultVal) {
		if (!android.text.TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return getInt(jsonObject, name, defaultVal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultVal;
	}

	public static double getDouble(JSONObject jsonObject, String name, double defaultVal) {
		if (jsonObject!=null && !android.text.TextUtils.isEmpty(name)) {
			try {
				return jsonObject.getDouble(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultVal;
	}

	public static double getDouble(String jsonData, String name, double defaultVal) {
		if (!android.text.TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return getDouble(jsonObject, name, defaultVal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultVal;
	}

	public static String getString(JSONObject jsonObject, String name, String defaultVal) {
		if (jsonObject!=null && !android.text.TextUtils.isEmpty(name)) {
			try {
				// Non-string values are returned as text, so a number 5 comes back as "5".
				return jsonObject.getString(name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultVal;
	}

	public static String getString(String jsonData, String name, String defaultVal) {
		if (!android.text.TextUtils.isEmpty(jsonData)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				return getString(jsonObject, name, defaultVal);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return defaultVal;
	}

	//JSON列表
	public static <T> List<T> getList(String JSONString,Class<T> classOfT) {
		List<T> data = new ArrayList<T>();
		JSONArray jsonArray = null;
		T entity;
		try {
			// Malformed text leaves jsonArray null, and the method then returns an empty list
			// rather than throwing.
			jsonArray = new JSONArray(JSONString);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int length = jsonArray != null ? jsonArray.length() : 0;
		if (jsonArray != null && length > 0) {
			// One Gson instance is reused for every element.
			Gson gson = new Gson();
			JSONObject jObject;
			for (int index = 0; index < length; index++) {
				try {
					// Elements that are not objects throw here and are skipped, so [{...}, 3,
					// {...}] gives a two-item list with the original order kept.
					jObject = jsonArray.getJSONObject(index);
					// Each object is turned back into text and mapped by Gson onto classOfT.
					entity = gson.fromJson(jObject.toString(), classOfT);
					data.add(entity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return data;
	}

	// JSON对象
	public static <T> T getObject(String JSONString,Class<T> classOfT) {
		Gson gson = new Gson();
		T entity;
		// Gson returns null for null or empty input. For malformed JSON it throws its own
		// exception, which nothing here catches.
		entity = gson.fromJson(JSONString, classOfT);
		return entity;
	}

	//把对象转成字符串
	public static String getStringFromObject(Object obj){
		Gson gson = new Gson();
		// A null argument is written as the text null.
		String message =gson.toJson(obj);
		return message;
	}
}
