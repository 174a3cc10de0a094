/*
 * Parses a JSON string into the given class using a fresh Gson.
 */
package com.pelrivo.util;

import com.google.gson.Gson;

public class JSONUtil {
    public static <T> T FromJSON(String input, Class<T> classType) {
        return new Gson().fromJson(input, classType);
    }
}
