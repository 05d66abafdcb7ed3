/*
 * Reads and writes key-value entries in Bundles, Intents and JSONObjects. The getters treat a null
 * container or key as absent and return null or the default, and the putters skip a null
 * container. The getters loosen types, turning text into booleans or ints and any value into text.
 * Copying goes through pick, which rebuilds one entry in a fresh one-key Bundle with its exact
 * type so that putAll or putExtras can carry it over.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe access to Bundles, Intents and JSON. Typed puts keep their type, and the copying forms
 * put(to, from, key) copy a value of any type as it is (e.g. the boolean "sso", the int
 * "screenOrientation", the long "expireTimeMillis").
 */
public class KVUtils {
    private static final String TAG = "KVUtils";

    /**
     * The value as a String (a non-String value in its text form), or null when absent.
     */
    @SuppressWarnings("deprecation")
    public static String get(Bundle bundle, String key) {
        if (null == bundle || null == key) {
            return null;
        }
        // bundle.get returns null both for an absent key and for a key stored with null, so both
        // give null here.
        Object value = bundle.get(key);
        if (null == value) {
            return null;
        }
        // String.valueOf gives the text form, e.g. an int 7 gives "7" and a boolean false gives
        // "false".
        return value instanceof String ? (String) value : String.valueOf(value);
    }

    public static String get(Bundle bundle, String key, String defaultValue) {
        String value = get(bundle, key);
        return null == value ? defaultValue : value;
    }

    public static boolean get(Bundle bundle, String key, boolean defaultValue) {
        return getBoolean(bundle, key, defaultValue);
    }

    /**
     * A boolean, or the text "true"/"false"; otherwise defaultValue.
     */
    @SuppressWarnings("deprecation")
    public static boolean getBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (null == bundle || null == key) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Text goes through Boolean.parseBoolean, which is true only for "true" in any case, so
        // "TRUE" gives true but "yes" or "1" gives false rather than the default. Empty text,
        // numbers and other types fall back to defaultValue.
        if (value instanceof String && !TextUtils.isEmpty((String) value)) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * A number, or its text form; otherwise defaultValue.
     */
    @SuppressWarnings("deprecation")
    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (null == bundle || null == key) {
            return defaultValue;
        }
        Object value = bundle.get(key);
        // Any Number is narrowed by intValue, so a double 3.9 gives 3 and a long 4294967297 gives
        // 1, its low 32 bits.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding spaces are trimmed first, so " 42 " gives 42, while "4.2" or "abc"
                // throws, is logged and falls through to defaultValue.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                LOG.w(TAG, "[key:" + key + "][value:" + value + "] not an int");
            }
        }
        return defaultValue;
    }

    /**
     * The value as a String, or null when absent or JSON null.
     */
    public static String get(JSONObject jo, String key) {
        // isNull is true both for a missing key and for JSONObject.NULL, so neither is turned into
        // the text "null".
        if (null == jo || null == key || jo.isNull(key)) {
            return null;
        }
        return jo.optString(key);
    }

    public static void put(Bundle bundle, String key, String value) {
        if (null != bundle) {
            bundle.putString(key, value);
        }
    }

    public static void put(Bundle bundle, String key, boolean value) {
        if (null != bundle) {
            bundle.putBoolean(key, value);
        }
    }

    public static void put(Bundle bundle, String key, int value) {
        if (null != bundle) {
            bundle.putInt(key, value);
        }
    }

    public static void put(Bundle bundle, String key, long value) {
        if (null != bundle) {
            bundle.putLong(key, value);
        }
    }

    /**
     * Copies from's value under key, whatever its type; nothing when from lacks the key.
     */
    public static void put(Bundle to, Bundle from, String key) {
        // pick returns null when from or key is null, when the key is absent or when its type is
        // unsupported, and in each of these cases nothing is copied.
        Bundle one = pick(from, key);
        if (null != to && null != one) {
            // putAll adds the one typed entry, replacing any value that to already holds under key
            // and leaving its other entries alone.
            to.putAll(one);
        }
    }

    public static void put(Intent intent, Bundle extras) {
        if (null != intent && null != extras) {
            intent.putExtras(extras);
        }
    }

    /**
     * Copies from's value under key into the intent's extras, whatever its type.
     */
    public static void put(Intent intent, Bundle from, String key) {
        Bundle one = pick(from, key);
        if (null != intent && null != one) {
            intent.putExtras(one);
        }
    }

    public static void put(Intent intent, String key, String value) {
        if (null != intent) {
            intent.putExtra(key, value);
        }
    }

    public static void put(Intent intent, String key, boolean value) {
        if (null != intent) {
            intent.putExtra(key, value);
        }
    }

    public static void put(Intent intent, String key, int value) {
        if (null != intent) {
            intent.putExtra(key, value);
        }
    }

    public static void put(JSONObject jo, String key, String value) throws JSONException {
        if (null != jo) {
            jo.put(key, value);
        }
    }

    /**
     * All entries as one JSON object; nested Bundles become nested objects.
     */
    public static String bundle2JSON(Bundle bundle) throws JSONException {
        return toJSON(bundle).toString();
    }

    @SuppressWarnings("deprecation")
    private static JSONObject toJSON(Bundle bundle) throws JSONException {
        JSONObject jo = new JSONObject();
        if (null == bundle) {
            return jo;
        }
        // Each value keeps its JSON shape: a nested Bundle recurses into a nested object, while
        // JSONObject.wrap turns a null value into JSONObject.NULL and arrays into JSONArrays.
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            jo.put(key, value instanceof Bundle ? toJSON((Bundle) value) : JSONObject.wrap(value));
        }
        return jo;
    }

    /**
     * "{key=value, ...}" for logs; "null" for null.
     */
    @SuppressWarnings("deprecation")
    public static String toString(Bundle bundle) {
        if (null == bundle) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            sb.append(key).append('=').append(bundle.get(key));
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append('}').toString();
    }

    /**
     * A Bundle holding only from's entry under key, with its type kept; null when absent.
     */
    @SuppressWarnings("deprecation")
    private static Bundle pick(Bundle from, String key) {
        // containsKey, unlike get, tells a key stored with null apart from an absent one: the
        // first is copied as a null String, and the second yields null.
        if (null == from || null == key || !from.containsKey(key)) {
            return null;
        }
        Object v = from.get(key);
        Bundle one = new Bundle();
        // The checks run from narrow to broad and their order matters. String comes before
        // CharSequence, and Bundle before Parcelable because a Bundle is Parcelable. The boxed
        // primitives and arrays come before Serializable because each of them is Serializable too,
        // so every value gets its most specific put.
        if (null == v || v instanceof String) {
            one.putString(key, (String) v);
        } else if (v instanceof Boolean) {
            one.putBoolean(key, (Boolean) v);
        } else if (v instanceof Integer) {
            one.putInt(key, (Integer) v);
        } else if (v instanceof Long) {
            one.putLong(key, (Long) v);
        } else if (v instanceof Double) {
            one.putDouble(key, (Double) v);
        } else if (v instanceof Float) {
            one.putFloat(key, (Float) v);
        } else if (v instanceof Short) {
            one.putShort(key, (Short) v);
        } else if (v instanceof Byte) {
            one.putByte(key, (Byte) v);
        } else if (v instanceof Character) {
            one.putChar(key, (Character) v);
        } else if (v instanceof CharSequence) {
            one.putCharSequence(key, (CharSequence) v);
        } else if (v instanceof Bundle) {
            one.putBundle(key, (Bundle) v);
        } else if (v instanceof Parcelable) {
            one.putParcelable(key, (Parcelable) v);
        } else if (v instanceof String[]) {
            one.putStringArray(key, (String[]) v);
        } else if (v instanceof int[]) {
            one.putIntArray(key, (int[]) v);
        } else if (v instanceof long[]) {
            one.putLongArray(key, (long[]) v);
        } else if (v instanceof boolean[]) {
            one.putBooleanArray(key, (boolean[]) v);
        } else if (v instanceof byte[]) {
            one.putByteArray(key, (byte[]) v);
        } else if (v instanceof Serializable) {
            one.putSerializable(key, (Serializable) v);
        } else {
            // A value of no listed type is logged and pick returns null, so the calling put leaves
            // its target unchanged.
            LOG.w(TAG, "[key:" + key + "][type:" + v.getClass().getName() + "] value not copied");
            return null;
        }
        return one;
    }
}
