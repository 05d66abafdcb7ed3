/*
 * Uploads a new avatar image for a logged-in user. request checks its arguments, network state and
 * the certificate date on the calling thread, reporting any failure through LocalHandler. It then
 * builds a UserCenterRpc call carrying a head_type parameter and the caller's Q and T cookies, and
 * hands it with the image stream to an AsyncUploadFileRequestWrapper. That wrapper's dataArrival
 * parses the reply into an RpcResponseInfo and posts success or failure. The handler calls the
 * listener on the given Looper, and on success it passes along the Q and T from the response
 * cookies.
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
 * 修改头像类
 * 
 */
public class ModifyUserHeadShot {

	private final static String TAG = "ACCOUNT.UploadHeadSheat";

	/**
	 * RPC method name passed to UserCenterRpc for the upload.
	 */
	public final static String METHOD = "UserIntf.modifyUserHeadShot";
	private final Context mContext;
	private final ClientAuthKey mAuthKey;
	private final IUploadHeadSheatListenser mListener;
	/**
	 * Key under which RpcResponseInfo reads the string result from the reply.
	 */
	private final String RET_DATA_TYPE = "head_shot";

	private static final int MSG_REQUEST_SUCCESS = 0;
	private static final int MSG_REQUEST_FAIL = 1;

	/**
	 * Every listener call goes through handleMessage, so callbacks run on the constructor's Looper
	 * whatever thread the upload wrapper uses.
	 */
	private class LocalHandler extends Handler {
		LocalHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST_SUCCESS:
				RpcResponseInfo res = (RpcResponseInfo) msg.obj;
				// Reads the cookies stored in dataArrival; a missing key yields null, which is
				// passed to the listener as is.
				String q = res.getCookies().get("Q");
				String t = res.getCookies().get("T");
				mListener.onRpcSuccess(res.getString(), q, t);
				break;
			case MSG_REQUEST_FAIL:
				// A server reply arrives as an RpcResponseInfo; local checks and exceptionCaught
				// send a plain message string.
				if (msg.obj instanceof RpcResponseInfo) {
					RpcResponseInfo rpc = (RpcResponseInfo) msg.obj;
					mListener.onRpcError(msg.arg1, msg.arg2, rpc.errmsg);
				} else {
					mListener.onRpcError(msg.arg1, msg.arg2, (String) msg.obj);
				}
				break;

			}

			super.handleMessage(msg);
		}
	}

	private final LocalHandler mHandler;


	public ModifyUserHeadShot(Context context, ClientAuthKey authKey,
			Looper looper, IUploadHeadSheatListenser listener) {
		mContext = context;
		mAuthKey = authKey;
		mHandler = new LocalHandler(looper);
		mListener = listener;
	}
	
	/**
	 * 发出更改用户头像的请求
	 * 
	 * @param q
	 *            Cookie 中的Q
	 * @param t
	 *            Cookie 中的T
	 * @param headType
	 *            头像类型
	 * @param dis
	 *            头像的输入流的DataInteputStream
	 * @param fileType
	 *            上传文件的类型
	 */
	public final void request(String q, String t, String headType,
			DataInputStream dis, String fileType) {

		// Only null is rejected here; empty strings pass through to the request.
		if (q == null || t == null || headType == null || dis == null
				|| fileType == null) {
			mHandler.obtainMessage(MSG_REQUEST_FAIL,
					ErrorCode.ERR_TYPE_APP_ERROR,
					ErrorCode.ERR_CODE_INVALID_PARAMETER, "无效的参数").sendToTarget();
			return;
		}

		boolean connect = NetCheckUtil.isNetworkAvailable(mContext);
		if (!connect) {
			mHandler.obtainMessage(MSG_REQUEST_FAIL,
					ErrorCode.ERR_TYPE_NETWORK,
					ErrorCode.ERR_CODE_NETWORK_UNAVAILABLE, "网络异常，连接服务器时出错").sendToTarget();
			return;
		}

		// 证书有效期控制
		if (!DateCheckUtil.isInCertifacateValidTime()) {
			mHandler.obtainMessage(MSG_REQUEST_FAIL,
					10002,
					20012, "证书错误(手机当前时间错误，请调整手机时间)")
					.sendToTarget();
			return;
		}
		// The same Q/T map is given to both the RPC helper and the upload wrapper.
		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("Q", q);
		cookie.put("T", t);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("head_type", headType));

		UserCenterRpc rpc = new UserCenterRpc(mContext, mAuthKey, METHOD,
				params, cookie);
		new AsyncUploadFileRequestWrapper(mContext, cookie, dis, fileType, rpc) {

			@Override
			protected void dataArrival(String data) {
				RpcResponseInfo info = new RpcResponseInfo(
						CoreConstant.ResponseDataType.RESPONSE_STRING);
				info.setReponseInfoKeyName(RET_DATA_TYPE);
				Map<String, String> cookies = getCookie();
				info.setCookies(cookies);
				// Success needs both a successful parse and errno 0. A reply that fails to parse
				// is reported as a user-center failure whose code is whatever errno holds.
				if (info.from(data) && info.errno == 0) {
					mHandler.obtainMessage(MSG_REQUEST_SUCCESS, info)
							.sendToTarget();
				} else {
					int ec = (info != null ? info.errno : 0);
					mHandler.obtainMessage(MSG_REQUEST_FAIL,
							ErrorCode.ERR_TYPE_USER_CENTER, ec, info)
							.sendToTarget();
				}
			}

			@Override
			public void exceptionCaught(int code) {

				// The wrapper's code becomes arg2 under the network error type, with a fixed
				// message.
				mHandler.obtainMessage(MSG_REQUEST_FAIL,
						ErrorCode.ERR_TYPE_NETWORK, code, "请求异常")
						.sendToTarget();
			}

		}.execute();

	}

}
