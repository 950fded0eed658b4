/*
 * Converts a JSON object string into plain Java collections: objects become HashMaps and arrays
 * become ArrayLists. Strings, booleans and numbers pass through unchanged. parse builds an
 * org.json tree and hands it to parseJSONObject, which recurses through parseValue and
 * parseJSONArray for nested values. A JSON null becomes a Java null entry in both maps and lists.
 */
package com.bradelin.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
    /**
     * Returns null for null input, malformed JSON, or text whose top level is not an object. For
     * example, {"a":[1,null,{"b":true}]} gives {a=[1, null, {b=true}]}.
     */
    public static Map<String, Object> parse(String json) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return parseJSONObject(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static Object parseValue(Object value) throws JSONException {
        // String, Number, Boolean, Null, JSONObject, or JSONArray
        if (value != null) {
            if (value instanceof JSONArray) {
                value = parseJSONArray((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = parseJSONObject((JSONObject) value);
            } else if (!(value instanceof String) && !(value instanceof Boolean) && !(value instanceof Number)) {
                // Anything else reaching here, such as JSONObject.NULL, is mapped to Java null.
                value = null;
            }

        }

        return value;
    }

    private static List<Object> parseJSONArray(JSONArray jsonArray) throws JSONException {
        List<Object> list = null;
        if (jsonArray != null) {
            list = new ArrayList();

            for (int i = 0; i < jsonArray.length(); ++i) {
                Object value = jsonArray.get(i);
                // get returns JSONObject.NULL rather than null for a JSON null, so this check
                // passes and parseValue adds the element as null.
                if (value != null) {
                    list.add(parseValue(value));
                }
            }
        }
        return list;
    }

    private static Map<String, Object> parseJSONObject(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = null;
        if (jsonObject != null) {
            map = new HashMap();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt returns JSONObject.NULL for a JSON null, so the key is kept with a null
                // value. HashMap iteration order does not follow the source text.
                Object value = jsonObject.opt(key);
                if (value != null) {
                    map.put(key, parseValue(value));
                }
            }
        }
        return map;
    }
}
