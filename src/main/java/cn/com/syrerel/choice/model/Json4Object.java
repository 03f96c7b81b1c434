package cn.com.syrerel.choice.model;

import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Maps a parsed JSON object onto a model class with Gson.
 */
public class Json4Object {

    public static <T> T fromJson(JSONObject jsonObject, Class<T> classOfT) {
        return new Gson().fromJson(jsonObject.toString(), classOfT);
    }
}
