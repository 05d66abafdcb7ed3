package com.qihoo360.accounts.api.auth.p.model;

import com.qihoo360.accounts.api.CoreConstant;

import java.util.Map;

import org.json.JSONObject;

/**
 * Reply to a generic RPC call: the common part plus one value, read from the reply under the key
 * name as the data type says (default: a JSON object under "data"). A reply without that key still
 * parses. The reply's cookies and kept headers travel with it.
 */
public class RpcResponseInfo extends GeneralInfo {

    private CoreConstant.ResponseDataType mDataType;
    /**
     * Default key, unless setReponseInfoKeyName changes it before parsing.
     */
    private String mKeyName = "data";
    private Object mData;
    private Map<String, String> mCookies;
    private Map<String, String> mHeaders;

    public RpcResponseInfo() {
        this(CoreConstant.ResponseDataType.RESPONSE_JSONOBJECT);
    }

    public RpcResponseInfo(CoreConstant.ResponseDataType dataType) {
        mDataType = dataType;
    }

    /**
     * Takes effect only for a reply parsed after this call.
     */
    public void setReponseInfoKeyName(String keyName) {
        mKeyName = keyName;
    }

    @Override
    protected void fromJson(JSONObject jo) {
        // A missing key leaves mData null, and from() still returns true.
        if (!jo.has(mKeyName)) {
            return;
        }
        switch (mDataType) {
            case RESPONSE_INT:
                // optInt and optBoolean coerce where they can, e.g. the string "5" becomes 5. A
                // value that cannot be coerced gives 0 or false.
                mData = jo.optInt(mKeyName);
                break;
            case RESPONSE_BOOL:
                mData = jo.optBoolean(mKeyName);
                break;
            case RESPONSE_STRING:
                mData = jo.optString(mKeyName);
                break;
            case RESPONSE_JSONOBJECT:
                // A value that is not a JSON object gives null.
                mData = jo.optJSONObject(mKeyName);
                break;
        }
    }

    /**
     * @return the value read as RESPONSE_STRING, else null
     */
    public String getString() {
        // Only RESPONSE_STRING stores a String, so every other data type yields null here.
        return mData instanceof String ? (String) mData : null;
    }

    public void setCookies(Map<String, String> cookies) {
        // The map is kept as given, not copied.
        mCookies = cookies;
    }

    public Map<String, String> getCookies() {
        return mCookies;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }
}
