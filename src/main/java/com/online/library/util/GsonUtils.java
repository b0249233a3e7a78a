package com.online.library.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {

    /** The object that json describes, or null when json is null or cannot be parsed. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
