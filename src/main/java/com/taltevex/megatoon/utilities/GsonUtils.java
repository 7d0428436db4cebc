/*
 * Converts ArrayLists to JSON strings and back with Gson. A null list becomes an empty string, and
 * a null or empty string becomes a new empty list.
 */
package com.taltevex.megatoon.utilities;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class GsonUtils {
    public static <T> String arrayListToString(ArrayList<T> array) {
        String strArray = "";
        if(array == null) return strArray;
        Gson gson = new Gson();
        strArray = gson.toJson(array);
        return strArray;
    }
    /**
     * typeof must be the full generic list type, such as one built with a Gson TypeToken, so that
     * the elements are rebuilt as T.
     */
    public static <T> ArrayList<T> stringToArrayList(String strArray, Type typeof) {
        ArrayList<T> restoredArray = new ArrayList<>();
        if(strArray != null && !strArray.isEmpty()) {
            Gson gson = new Gson();
            restoredArray = gson.fromJson(strArray, typeof);
        }
        return restoredArray;
    }
}
