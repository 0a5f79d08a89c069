/*
 * Converts between JSON text and objects through one shared Gson instance, which Gson allows
 * across threads, so the static methods need no locking.
 */
package kr.co.callalin.mdev.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON text to and from objects (Gson). */
public class NXJsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromObject(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJsonString(Object obj) {
        return gson.toJson(obj);
    }
}
