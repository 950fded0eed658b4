/*
 * Keeps process-wide static configuration in two stores: a map of expanded string attributes for
 * lookups and a JSONObject of raw values to be written back to disk. Values may hold {0:name}
 * placeholders that expand from attributes already set, or to the current time for ticks. Init
 * seeds the path and OS attributes. The local loader fills both stores in two passes; the remote
 * loader parses keys that match ClientConfig fields into a new instance by reflection, merges the
 * rest and then saves. Saving relies on the client_config_local attribute holding the file path.
 */
package com.bradelin.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameInfoManager {

	/**
	 * Matches "{0:" then word characters then "}", e.g. "{0:os}"; a name containing other
	 * characters such as "-" is not matched and stays literal text.
	 */
	private final static String regex = "\\{0:\\w*\\}";
	/**
	 * Expanded values by key; the source for placeholder expansion and for every Get method.
	 */
	private static HashMap<String, String> m_dicAttibute = new HashMap<String, String>();
	/**
	 * Raw, unexpanded values that SaveClientConfig writes out.
	 */
	private static JSONObject m_dicLocalConfig = new JSONObject();
	private static Pattern m_pattern = Pattern.compile(regex);

	public static void Init(String persistent_path) {
		m_dicAttibute.put("persistent_path", persistent_path);
		m_dicAttibute.put("os", "Android");
	}

	private static boolean HasMatch(String format) {
		Matcher matcher = m_pattern.matcher(format);

		if (matcher.find()) {
			return true;
		}

		return false;
	}

	// Replaces each {0:name} placeholder with the attribute "name" ("" while it is not set); {0:ticks} becomes the current time in ms
	private static String GetFormat(String format) {
		if (format == null || format.isEmpty()) {
			return "";
		}

		Matcher matcher = m_pattern.matcher(format);
		StringBuffer sb = new StringBuffer();

		while (matcher.find()) {
			String value = matcher.group();
			// Strips the three-character "{0:" prefix and the closing brace: "{0:ticks}" has
			// length 9, so substring(3, 8) gives "ticks".
			value = value.substring(3, value.length() - 1);
			if (value.equals("ticks")) {
				matcher.appendReplacement(sb, Long.toString(Calendar.getInstance().getTimeInMillis()));
			} else {
				matcher.appendReplacement(sb, GetAttibute(value));
			}
		}
		matcher.appendTail(sb);

		return sb.toString();
	}

	public static boolean LoadClientConfigLocal(String client_config) {
		if (client_config == null || client_config.isEmpty()) {
			return false;
		}

		JSONObject json;

		try {
			json = new JSONObject(client_config);

			// Plain values first, so that placeholders in the second pass can refer to them
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				// Every value is turned into a string, so 5 becomes "5" and a JSON null becomes
				// "null".
				String value = json.opt(key).toString();
				if (HasMatch(value)) {
					continue;
				}
				// Attributes get the expanded form while the saved config keeps the raw text.
				String formatted = GetFormat(value);
				m_dicAttibute.put(key, formatted);
				m_dicLocalConfig.put(key, value);
			}

			// Placeholder values expand in key-iteration order, so one naming another placeholder
			// key resolves only if that key was handled earlier in this pass; otherwise it gets
			// that key's earlier value, or "" if there is none.
			iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = json.opt(key).toString();

				if (!HasMatch(value)) {
					continue;
				}
				String formatted = GetFormat(value);
				m_dicAttibute.put(key, formatted);
				m_dicLocalConfig.put(key, value);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Values stored before the exception stay in both stores.
			return false;
		}

		return true;
	}

	public static ClientConfig LoadClientConfigRemote(String client_config) {
		if (client_config == null || client_config.isEmpty()) {
			return null;
		}

		JSONObject json;

		ClientConfig instance = new ClientConfig();
		// Only public fields take part; all five in ClientConfig are int or long, so just those
		// branches of SetField are reached.
		Field[] fields = ClientConfig.class.getFields();
		HashMap<String, Field> fieldsByName = new HashMap<String, Field>();
		for (int i = 0; i < fields.length; ++i) {
			fieldsByName.put(fields[i].getName(), fields[i]);
		}

		try {
			json = new JSONObject(client_config);

			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = json.opt(key).toString();
				// Keys naming a field go only into the instance and are neither kept as attributes
				// nor saved; a non-numeric value for one throws NumberFormatException out of this
				// method.
				Field field = fieldsByName.get(key);
				if (field == null) {
					// Other keys are saved raw and stored expanded in a single pass, so a
					// placeholder naming a key later in this JSON sees that key's old value.
					// Example after Init: {"dll_version":"42","cdn":"{0:os}/x"} gives dll_version
					// 42 and the attribute cdn "Android/x".
					m_dicLocalConfig.put(key, value);

					value = GetFormat(value);
					m_dicAttibute.put(key, value);
				} else {
					SetField(field, instance, value);
				}
			}

			// The file is rewritten only after the whole JSON has been read.
			SaveClientConfig();

		} catch (JSONException e) {
			e.printStackTrace();
			// Malformed JSON still yields an instance with every field zero, whereas null or empty
			// input yields null.
			return instance;
		}

		return instance;
	}

	public static void SetAttibute(String key, String value) {
		m_dicAttibute.put(key, value);
	}

	/**
	 * Also records the value for the next SaveClientConfig call; nothing is written to disk here.
	 */
	public static void SetAttibuteForSave(String key, String value) {
		m_dicAttibute.put(key, value);

		try {
			m_dicLocalConfig.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static String GetAttibute(String key) {
		String value = m_dicAttibute.get(key);
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * A missing or empty attribute gives 0; a non-numeric one throws NumberFormatException, and
	 * GetAttibuteInt works the same way.
	 */
	public static long GetAttibuteLong(String key) {
		String value = GetAttibute(key);
		if (value.isEmpty()) {
			return 0;
		}
		return Long.parseLong(value);
	}

	public static int GetAttibuteInt(String key) {
		String value = GetAttibute(key);
		if (value.isEmpty()) {
			return 0;
		}
		return Integer.parseInt(value);
	}

	public static boolean GetAttibuteBool(String key) {
		// Only the exact text "1" is true; "true" or "yes" give false.
		return GetAttibute(key).equals("1");
	}

	/**
	 * Overwrites the file named by the "client_config_local" attribute. Every value is written as
	 * a JSON string, with its quotes and backslashes escaped, so numbers come back as strings when
	 * the file is read again.
	 */
	public static void SaveClientConfig() {
		String path = GetAttibute("client_config_local");
		File file = new File(path);

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter fwrt = new FileWriter(file, false);

			fwrt.write("{\n");
			Iterator<String> iterator = m_dicLocalConfig.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = m_dicLocalConfig.opt(key).toString();
				value = value.replace("\\", "\\\\").replace("\"", "\\\"");
				// The last entry is written without a trailing comma so the output stays valid
				// JSON; an empty store gives "{\n}".
				if (iterator.hasNext()) {
					fwrt.write(String.format("\t\"%s\":\"%s\",\n", key, value));
				} else {
					fwrt.write(String.format("\t\"%s\":\"%s\"\n", key, value));
				}
			}
			fwrt.write("}");

			fwrt.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void SetField(Field field, Object instance, String value) {
		// Field types not listed are left at their defaults. Only IllegalAccessException is
		// caught, so a bad number throws NumberFormatException to the caller, and a boolean is
		// true only for "true" in any letter case.
		Class<?> type = field.getType();
		try {
			if (type == int.class) {
				field.setInt(instance, Integer.parseInt(value));
			} else if (type == long.class) {
				field.setLong(instance, Long.parseLong(value));
			} else if (type == float.class) {
				field.setFloat(instance, Float.parseFloat(value));
			} else if (type == double.class) {
				field.setDouble(instance, Double.parseDouble(value));
			} else if (type == boolean.class) {
				field.setBoolean(instance, Boolean.parseBoolean(value));
			} else if (type == String.class) {
				field.set(instance, value);
			} else if (type == byte.class) {
				field.setByte(instance, Byte.parseByte(value));
			} else if (type == short.class) {
				field.setShort(instance, Short.parseShort(value));
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
