/*
 * Turns JSON object text into plain Java values by recursion: objects become HashMaps and arrays
 * ArrayLists, while strings, booleans and numbers are kept as they are. Null input gives null, and
 * malformed text, including a top-level array, prints the exception and gives null.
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

public class CommonJSONParser {
	public static Map<String,Object> parse(String source){
		Map<String,Object> ret = null;
		if(source != null){
			try {
				JSONObject jsonObject = new JSONObject(source);
				ret = parseJSONObject(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	private static Object parseValue(Object value) throws JSONException{
		Object ret = null;
		// Any other value, such as the JSON null marker, becomes null, so {"a":[1,null]} parses to
		// a map holding a=[1, null], and a key whose value is null stays in the map.
		if(value != null){
			if(value instanceof JSONArray){
				ret = parseJSONArray((JSONArray)value);
			}else if(value instanceof JSONObject){
				ret = parseJSONObject((JSONObject)value);
			}else if(value instanceof String || value instanceof Boolean || value instanceof Number){
				ret = value;
			}
		}
		return ret;
	}
	
	private static List<Object> parseJSONArray(JSONArray value) throws JSONException{
		List<Object> ret = null;
		if(value != null){
			ret = new ArrayList<Object>();
			for (int i = 0; i < value.length(); i++) {
				Object elem = value.get(i);
				if(elem != null){
					ret.add(parseValue(elem));
				}
			}
		}
		return ret;
	}
	private static Map<String,Object> parseJSONObject(JSONObject value) throws JSONException{
		Map<String,Object> ret = null;
		if(value != null){
			ret = new HashMap<String,Object>();
			Iterator<String> iterator = value.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				Object elem = value.opt(key);
				if(elem != null){
					ret.put(key, parseValue(elem));
				}
			}
		}
		return ret;
	}
		
}
