/*
 * Sends a JSON payload to the user center for CS auth and reports the parsed outcome through
 * IAuthListener. authServer builds a UserCenterAuthCS helper and runs it in RequestCSWrapper. The
 * wrapper's dataArrival parses the reply into AuthInfo and chooses success, an app-side bad-JSON
 * failure or a user-center failure, while exceptionCaught reports network failures. Every callback
 * is skipped when the listener is null.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterAuthCS;
import com.qihoo360.accounts.api.auth.p.model.AuthInfo;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CSAuth {
    private static final String TAG = "ACCOUNT.CSAuth";
    protected static final boolean DEBUG = false;

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final IAuthListener mListener;

    public CSAuth(Context context, ClientAuthKey authKey, IAuthListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mListener = listener;
    }

    /**
     * AuthServer
     * @param jsonContent
     */
    public void authServer(String jsonContent) {
        // Each call builds a fresh helper and wrapper, so calls share no request state; the result
        // comes back asynchronously through dataArrival or exceptionCaught.
        UserCenterAuthCS httpHelper = new UserCenterAuthCS(mContext,
                mAuthKey, jsonContent);
        RequestCSWrapper wrapper = new RequestCSWrapper(mContext, httpHelper);
        wrapper.execute();
    }

    public interface IAuthListener {
        void onAuthSuccess(List<CsAuthResult> list);

        void onAuthFailed(int statsCode, int errNo, String errMsg);
    }

    private class RequestCSWrapper extends AsyncStringPostRequestWrapper {
        public RequestCSWrapper(Context context, IHttpPostHelper httpHelper) {
            super(context, httpHelper);
        }

        @Override
        protected void dataArrival(String data) {
            // A null body is reported as an app-side bad-JSON error with no message.
            if (data == null) {
                if (mListener != null) {
                    mListener.onAuthFailed(ErrorCode.ERR_TYPE_APP_ERROR,
                            ErrorCode.ERR_CODE_BAD_JSON_DATA, null);
                }
                return;
            }

            // 解析 json
            AuthInfo info = parserData(data);

            // errno -1 is the parser's marker for a reply it could not read, so it maps to bad
            // JSON; any other non-zero value is passed on with the server's own errmsg.
            if (info.errno != 0) {
                if (mListener != null) {
                    // errno 异常的CS 直接配置内部错误
                    if (info.errno == -1) {
                        mListener.onAuthFailed(ErrorCode.ERR_TYPE_APP_ERROR,
                                ErrorCode.ERR_CODE_BAD_JSON_DATA, null);
                    } else {
                        mListener.onAuthFailed(ErrorCode.ERR_TYPE_USER_CENTER,
                                info.errno, info.errmsg);
                    }
                }
            } else {
                if (mListener != null) {
                    // mAppList is null when the reply carried no data field, so the listener can
                    // receive null on success.
                    mListener.onAuthSuccess(info.mAppList);
                }
            }
        }

        @Override
        public void exceptionCaught(int code) {
            if (mListener != null) {
                mListener.onAuthFailed(ErrorCode.ERR_TYPE_NETWORK, code, null);
            }
        }

        private AuthInfo parserData(String jsonData) {
            // Starting at -1 makes a missing errno, a non-numeric string or a type other than
            // String or Integer all read as failure rather than success.
            AuthInfo info = new AuthInfo(-1);

            try {
                JSONObject jObject = new JSONObject(jsonData);
                if (jObject.has("errno")) {
                    Object objErrno = jObject.get("errno");
                    if (objErrno instanceof String) {
                        try {
                            // Integer.decode also accepts hex and octal forms, e.g. "0x10" gives
                            // 16; a NumberFormatException leaves errno at -1.
                            info.errno = Integer.decode((String)objErrno);
                        } catch(NumberFormatException e) {
                        }
                    } else if (objErrno instanceof Integer) {
                        info.errno = (Integer)objErrno;
                    }
                }
                if (jObject.has("errmsg")) {
                    info.errmsg = jObject.getString("errmsg");
                }
                if (jObject.has("data")) {
                    JSONObject jsonObj = jObject.getJSONObject("data");
                    info.mAppList = parserJsonData(jsonObj);
                }
            } catch (JSONException e) {
                // malformed json, or a data field that is no object, leaves errno at -1
                info.errno = -1;
            }

            return info;
        }

        /**
         * Turns each key of data into one app entry, in the key iterator's order. Values that are
         * not JSON objects are skipped, so a data object holding only strings yields an empty list
         * rather than null.
         */
        private List<CsAuthResult> parserJsonData(JSONObject jo) {
            if (jo == null) {
                return null;
            }

            List<CsAuthResult> list = null;

            list = new ArrayList<CsAuthResult>();

            Iterator<?> iter = jo.keys();
            if (iter != null) {
                while (iter.hasNext()) {
                    Object key = iter.next();
                    JSONObject appJson = jo.optJSONObject(key.toString());
                    if (appJson != null) {
                        CsAuthResult result =
                                new CsAuthResult();
                        result.from(appJson);
                        list.add(result);
                    }
                }
            }

            return list;
        }
    }
}
