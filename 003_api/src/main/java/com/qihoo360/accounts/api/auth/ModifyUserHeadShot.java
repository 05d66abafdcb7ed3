/*
 * Uploads a new head-shot image for a signed-in user by calling the user-center RPC method
 * UserIntf.modifyUserHeadShot with the image stream as a file upload. request validates its
 * arguments, the network and the device clock. It then builds one Q/T cookie map, shares it
 * between the UserCenterRpc and the AsyncUploadFileRequestWrapper, and starts the upload. The
 * response is parsed into an RpcResponseInfo whose string value is read under the "head_shot" key.
 * Every result reaches the IUploadHeadSheatListenser through LocalHandler on the constructor's
 * looper.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.p.AsyncUploadFileRequestWrapper;
import com.qihoo360.accounts.api.util.DateCheckUtil;
import com.qihoo360.accounts.api.util.NetCheckUtil;
import com.qihoo360.accounts.base.common.ErrorCode;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Upload user's head shot in qucp<br>
 */

public class ModifyUserHeadShot {
    private static final String TAG = "ACCOUNT.UploadHeadSheat";
    public static final String METHOD = "UserIntf.modifyUserHeadShot";
    /**
     * Key under which the response's data value is read; it is passed to setReponseInfoKeyName
     * before parsing.
     */
    private final String RET_DATA_TYPE = "head_shot";

    private final Context mContext;
    private final ClientAuthKey mAuthKey;
    private final LocalHandler mHandler;
    private final IUploadHeadSheatListenser mListener;

    private static final int MSG_REQUEST_SUCCESS = 0;

    private static final int MSG_REQUEST_FAIL = 1;

    private class LocalHandler extends Handler {
        LocalHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            RpcResponseInfo res;
            switch (msg.what) {
                case MSG_REQUEST_SUCCESS:
                    res = (RpcResponseInfo) msg.obj;
                    // Reads the cookies that dataArrival attached to the info before posting it,
                    // so Q and T come from the upload response.
                    String q = res.getCookies().get("Q");
                    String t = res.getCookies().get("T");
                    mListener.onRpcSuccess(res.getString(), q, t);
                    break;
                case MSG_REQUEST_FAIL:

                    // Server-side failures post the whole RpcResponseInfo, while local and network
                    // failures post a plain string, so obj is checked by type before the message
                    // is read.
                    if (msg.obj instanceof RpcResponseInfo) {
                        res = (RpcResponseInfo) msg.obj;
                        mListener.onRpcError(msg.arg1, msg.arg2, res.errmsg);
                    } else {
                        mListener.onRpcError(msg.arg1, msg.arg2, (String) msg.obj);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public ModifyUserHeadShot(final Context context, final ClientAuthKey authKey,
            final Looper looper, final IUploadHeadSheatListenser listener) {
        mContext = context;
        mAuthKey = authKey;
        mHandler = new LocalHandler(looper);
        mListener = listener;
    }

    /**
     * Request user's head shot in qucp<br>
     *
     * @param q Q cookie
     * @param t T cookie
     * @param type head type
     * @param dis image data
     * @param suffix image data suffix
     */
    public final void request(String q, String t, final String type, final DataInputStream dis,
            final String suffix) {
        // Arguments are checked before the network here, so a null argument reports invalid
        // parameter even when offline. Each local failure in this method carries a fixed message
        // string in obj.
        if (q == null || t == null || type == null || dis == null || suffix == null) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_APP_ERROR,
                    ErrorCode.ERR_CODE_INVALID_PARAMETER, "无效的参数").sendToTarget();
            return;
        }
        boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
        if (!connect) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, ErrorCode.ERR_TYPE_NETWORK,
                    ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE, "网络异常，连接服务器时出错").sendToTarget();
            return;
        }
        // A clock outside the certificate window fails with the literal values 10002 and 20012
        // plus a fixed message string.
        boolean inCertTime = DateCheckUtil.isInCertifacateValidTime();
        if (!inCertTime) {
            mHandler.obtainMessage(MSG_REQUEST_FAIL, 10002, 20012, "证书错误(手机当前时间错误，请调整手机时间)").sendToTarget();
            return;
        }
        // The caller's Q and T are sent as cookies on the upload. The same map object is handed to
        // both the RPC helper and the upload wrapper.
        Map<String, String> cookie = new HashMap<String, String>();
        cookie.put("Q", q);
        cookie.put("T", t);
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The head type travels as the single form parameter head_type; the image itself is
        // streamed from dis with the given suffix.
        params.add(new BasicNameValuePair("head_type", type));
        final UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, METHOD, params, cookie);

        new AsyncUploadFileRequestWrapper(mContext, cookie, dis, suffix, rpc) {
            @Override
            protected void dataArrival(final String data) {
                // The response is parsed as a string value under the head_shot key. Cookies are
                // attached before from() so the parsed data and the new Q/T travel in one object.
                final RpcResponseInfo info = new RpcResponseInfo(
                        CoreConstant.ResponseDataType.RESPONSE_STRING);
                info.setReponseInfoKeyName(RET_DATA_TYPE);
                Map<String, String> cookies = getCookie();
                info.setCookies(cookies);
                // A successful parse with errno 0 is the only success path. Otherwise the info
                // itself is posted so the handler can read its errmsg.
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
                        errorCode, "请求异常")
                        .sendToTarget();
            }
        }.execute();
    }
}
