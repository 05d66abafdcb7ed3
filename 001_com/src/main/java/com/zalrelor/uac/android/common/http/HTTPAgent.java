package com.zalrelor.uac.android.common.http;

import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.common.Constants;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the web service and its reply. The reply body is a JSON object carrying its
 * result code under Constants.KEY_RCODE ("error", 0 = ok) and a text under KEY_RMESSAGE
 * ("message"); data fields sit at the top level, and a list under LIST_KEY. The parsed body is
 * kept whatever the code, since callers read fields of failed replies too.
 */
public abstract class HTTPAgent {
    private static final String TAG = "HTTPAgent";
    /** key of the array that getBundles reads */
    public static final String LIST_KEY = "list";

    protected Uri uri = null;
    protected String[] hosts = null;
    /**
     * 1 means no attempt yet, so ok() stays false until parse reads an "error" of 0.
     */
    protected int rcode = 1;
    protected String response = null;
    protected byte[] responseByte = null;
    /**
     * Stays null until a body parses as an object. getString, getInt, getBundle and getBundles all
     * treat null as having no reply.
     */
    private JSONObject json = null;

    public HTTPAgent(Uri uri, String[] hosts) {
        this.uri = uri;
        this.hosts = hosts;
    }

    public abstract void execute();

    /**
     * Clears the result of an earlier execute: no attempt made yet (1), no reply.
     */
    protected void reset() {
        // Clears the json field too, so the field getters can't return a reply left over from an
        // earlier execute.
        rcode = 1;
        response = null;
        responseByte = null;
        json = null;
    }

    /**
     * Request body on the wire: zlib deflate of the UTF-8 text; null for empty text or failure.
     */
    protected byte[] zip(String text) {
        return ZipUtils.deflater(text);
    }

    /**
     * Reply body on the wire: zlib inflate to UTF-8 text; null on failure.
     */
    protected String unzip(byte[] data) {
        return ZipUtils.inflater(data);
    }

    /**
     * Sets rcode from the reply: its "error" field, 4001 (JSON_PARSE_FAILURE) when the body is no
     * JSON object, 4013 (INVALID_RESPONSE) when it has no integer "error".
     */
    protected void parse(String body) {
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            LOG.e(TAG, "[uri:" + uri + "] parse body failed(JSONException)", e);
            json = null;
            rcode = Rcode.JSON_PARSE_FAILURE;
            return;
        }
        // isNull is also true for a JSON null, so {"error":null} counts as a missing code rather
        // than as 0.
        if (json.isNull(Constants.KEY_RCODE)) {
            LOG.e(TAG, "[uri:" + uri + "] no result code in body");
            rcode = Rcode.INVALID_RESPONSE;
            return;
        }
        try {
            // org.json also accepts a numeric string here, so "0" reads as success the same as 0.
            rcode = json.getInt(Constants.KEY_RCODE);
        } catch (JSONException e) {
            LOG.e(TAG, "[uri:" + uri + "] result code is no int", e);
            rcode = Rcode.INVALID_RESPONSE;
            return;
        }
        // json stays set when the code is nonzero, so callers can still read fields of an error
        // reply.
        if (0 != rcode) {
            LOG.w(TAG, "[uri:" + uri + "][rcode:" + rcode + "] "
                    + json.optString(Constants.KEY_RMESSAGE));
        }
    }

    public boolean ok() {
        return 0 == rcode;
    }

    public int getRcode() {
        return rcode;
    }

    public byte[] getResponseByte() {
        return responseByte;
    }

    /**
     * The field as text, or null when the reply lacks it.
     */
    public String getString(String key) {
        // isNull covers both a missing key and a JSON null, so neither comes back as the text
        // "null".
        if (null == json || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * Unlike getString, this throws when there is no reply or the field is missing or not a
     * number.
     */
    public int getInt(String key) throws JSONException {
        if (null == json) {
            throw new JSONException("no reply body");
        }
        return json.getInt(key);
    }

    /**
     * Every top-level field of the reply, with its JSON type kept; empty without a reply.
     */
    public Bundle getBundle() {
        return toBundle(json);
    }

    /**
     * The objects of the reply's LIST_KEY array; an empty list when it has none.
     */
    public List<Bundle> getBundles() {
        List<Bundle> bundles = new ArrayList<Bundle>();
        // optJSONArray gives null when the field is missing or is not an array.
        JSONArray array = null == json ? null : json.optJSONArray(LIST_KEY);
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                // Entries that aren't objects, such as numbers or nulls, are skipped, so the list
                // can be shorter than the array.
                if (null != jo) {
                    bundles.add(toBundle(jo));
                }
            }
        }
        return bundles;
    }

    private static Bundle toBundle(JSONObject jo) {
        Bundle bundle = new Bundle();
        if (null == jo) {
            return bundle;
        }
        Iterator<String> keys = jo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jo.opt(key);
            // The type checks run in this order so that whole numbers that fit stay ints and
            // larger ones stay longs. Other numbers become doubles.
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (null != value && JSONObject.NULL != value) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    /**
     * Collects the fields of a request body, sent as one JSON object.
     */
    public static class Builder {
        private JSONObject jo = new JSONObject();

        public Builder() {
        }

        /**
         * Package-private. Code outside this package adds fields through ProtocolBuilder.append,
         * which skips empty values.
         */
        Builder put(String key, String value) {
            try {
                jo.put(key, value);
            } catch (JSONException e) {
                // On failure the field is logged and left out, and the builder is still returned
                // so chained calls go on.
                LOG.w(TAG, "[" + key + ":" + value + "] put to json failed(JSONException): " + e.getMessage());
            }
            return this;
        }

        public String buildJSON() {
            return jo.toString();
        }
    }
}
