/*
 * Generic client for user-center RPC methods. The caller names the method and supplies form
 * parameters, cookies, optional extra headers and how the response data should be typed. request
 * checks the network and the device clock, then posts a UserCenterRpc through an
 * AsyncStringPostRequestWrapper. The response is parsed into an RpcResponseInfo that also carries
 * the response cookies and headers. LocalHandler hands it to the IQucRpcListener on the
 * constructor's looper: whole on success, and alongside the error on failure.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Request qucp's RPC API<br>
 */
public class QucRpc {
    private static final String TAG = "ACCOUNT.QucRpc";
    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;
    private final IQucRpcListener mListener;

    private static final int MSG_REQUEST_SUCCESS = 0;

    private static final int MSG_REQUEST_FAIL = 1;

    private class LocalHandler extends Handler {
        LocalHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            // On success the listener gets the full RpcResponseInfo. On failure it gets the error
            // type, code and a message, plus the RpcResponseInfo when the server answered, or null
            // when the failure was local or in transport.
            switch (msg.what) {
                case MSG_REQUEST_SUCCESS:
                    mListener.onRpcSuccess((RpcResponseInfo) msg.obj);
                    break;
                case MSG_REQUEST_FAIL:
                    if (msg.obj instanceof RpcResponseInfo) {
                        RpcResponseInfo res = (RpcResponseInfo) msg.obj;
                        mListener.onRpcError(msg.arg1, msg.arg2, res.errmsg, res);
                    } else {
                        mListener.onRpcError(msg.arg1, msg.arg2, (String) msg.obj, null);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public QucRpc(final Context context, final ClientAuthKey authKey, final Looper looper,
                  final IQucRpcListener listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    /**
     * Set request<br>
     *
     * @param resDataType set ResposeDataType
     * @param method set Api
     * @param params set params
     * @param cookies set Cookies
     */
    public final void request(String method, ArrayList<NameValuePair> params,
            Map<String, String> cookies, CoreConstant.ResponseDataType resDataType) {
        // Shortcut that sends no extra request headers and never calls setReponseInfoKeyName, so
        // the info keeps the key it is constructed with.
        request(method, params, cookies, null, resDataType, null);
    }

    /**
     * Set request<br>
     *
     * @param resDataType set ResposeDataType
     * @param resDataKey set return data's key 
     * @param method set Api
     * @param params set params
     * @param cookies set Cookies
     * @param paramHeaders set request headers
     */
    public final void request(String method, ArrayList<NameValuePair> params,
            Map<String, String> cookies, ArrayList<String> paramHeaders,
            final CoreConstant.ResponseDataType resDataType, final String resDataKey) {
        // No parameter validation happens here; method, params and cookies go to UserCenterRpc as
        // given.
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                    ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE, "网络异常，连接服务器时出错").sendToTarget();
            return;
        }

        boolean inCertTime = DateCheckUtil.isInCertifacateValidTime();
        // A clock outside the certificate window fails with the literal values 10002 and 20012 and
        // a fixed message string.
        if (!inCertTime) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002,
                    20012,
                    "证书错误(手机当前时间错误，请调整手机时间)").sendToTarget();
            return;
        }
        final UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, method, params, cookies);
        // The caller's cookies go into both the RPC helper and the wrapper, and the optional
        // header list goes to the wrapper.
        new AsyncStringPostRequestWrapper(mContext, cookies, rpc, paramHeaders) {
            @Override
            protected void dataArrival(final String data) {
                RpcResponseInfo info;
                // A null resDataType selects the no-argument RpcResponseInfo constructor instead
                // of the typed one.
                if (resDataType == null) {
                    info = new RpcResponseInfo();
                } else {
                    info = new RpcResponseInfo(resDataType);
                }
                // The key is set only when one is supplied; otherwise the info keeps its
                // constructed key.
                if (resDataKey != null) {
                    info.setReponseInfoKeyName(resDataKey);
                }
                // This local map holds the response cookies and shadows the request's cookies
                // parameter inside the callback.
                Map<String, String> cookies = getCookie();
                Map<String, String> headers = getResponseHeaders();
                // Cookies and headers are attached before from(), so they are present on the info
                // in both the success and failure paths.
                info.setCookies(cookies);
                info.setHeaders(headers);
                // Only a parseable response with errno 0 counts as success. A parse failure or a
                // non-zero errno posts the info with its errno as arg2.
                if (info.from(data) && info.errno == 0) {
                    mHandler.obtainMessage(MSG_REQUEST_SUCCESS, info).sendToTarget();
                } else {
                    final int ec = info != null ? info.errno : 0;
                    mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_USER_CENTER,
                            ec, info).sendToTarget();
                }
            }

            @Override
            public void exceptionCaught(final int errorCode) {
                mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                        errorCode, "请求异常").sendToTarget();
            }

        }.execute();
    }
}
