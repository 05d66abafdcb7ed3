/*
 * Turns each web-service call into an unsent HTTPAgent. Every build method names an endpoint under
 * uac/m/ and passes its fields to post as alternating key and value strings; post appends them to
 * an HTTPAgent.Builder and wraps the JSON it builds in a PostAgent aimed at the Passport hosts.
 * The generic calls go through postBundle, which takes the body from a Bundle instead, and the
 * captcha call builds an ImageAgent with its fields in the query. Instances hold no fields of
 * their own beyond ProtocolBuilder's, and the caller runs the agent (WsApi calls execute, then ok
 * or getRcode).
 */
package com.zalrelor.uac.android.common.ws;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.common.Constants;
import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.http.ImageAgent;
import com.zalrelor.uac.android.common.http.PostAgent;
import com.zalrelor.uac.android.common.http.ProtocolBuilder;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

import org.json.JSONException;

/**
 * Builds the web-service requests of BasicWsApi and WsApi. The wire:
 * - Every request goes to Host.Passport over http, as POST /uac/m/<name>?clientype=android&devid=..
 *   &devmodel=..&netype=..&t=yyyy-MM-dd+HH:mm:ss (ProtocolBuilder; empty values left out), with
 *   Content-Type application/octet-stream. Only the captcha image is a GET (ImageAgent) whose
 *   fields ride in the query.
 * - The POST body is one JSON object of string fields, zlib-deflated (ZipUtils.deflater); a field
 *   with an empty value is left out. Field names are the Constants keys where one exists (uid, tkt,
 *   rtkt, username, password [MD5 hex], appId, openId, accessToken, scope, code, nickname, phone,
 *   email, tuid, tappname, loginsource, oldpassword, newpassword, change_key/change_value,
 *   userinfo_key/userinfo_value), else the parameter names BasicWsApi gives them.
 * - The reply is 200 with a zlib-deflated JSON object: "error" (int, 0 = ok), "message", and the
 *   data fields at the top level; lists under "list" (HTTPAgent.LIST_KEY); no Content-Encoding.
 *   The captcha reply is the raw image.
 * - doPostHttp sends its Bundle as the body to the path it is given; doPostThirdHttp to
 *   uac/m/third/<method>.
 */
public class RequestBuilder extends ProtocolBuilder {
	private static final String TAG = "RequestBuilder";
	/**
	 * Prefix of every endpoint here; names such as "score/get_total_score" add a further segment,
	 * giving uac/m/score/get_total_score.
	 */
	private static final String PATH = "uac/m/";

	private RequestBuilder(Context context) {
		super(context);
	}

	public static RequestBuilder create(Context context) {
		return new RequestBuilder(context);
	}

	/**
	 * A POST of the given key/value pairs to uac/m/name.
	 */
	private HTTPAgent post(String name, String... keyValues) {
		// keyValues is read in pairs, with each key at an even index. The loop stops when no value
		// follows, so a trailing key without a value is dropped: with five strings, the pairs at 0
		// and 2 are used and the fifth string is ignored.
		Uri.Builder ub = getBuilder(PATH + name);
		HTTPAgent.Builder hb = new HTTPAgent.Builder();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			append(hb, keyValues[i], keyValues[i + 1]);
		}
		// Host.Passport.getHosts() supplies the hosts the agent may send to; the body is the JSON
		// string the builder made.
		return new PostAgent(ub.build(), Host.Passport.getHosts(), hb.buildJSON());
	}

	private HTTPAgent postBundle(String path, Bundle input) {
		// path is used as given, so whether it carries the uac/m/ prefix depends on the caller.
		Uri.Builder ub = getBuilder(path);
		// Starts as "" so that when bundle2JSON throws, the error is logged and the agent is still
		// returned, with an empty body.
		String reqb = "";
		try {
			reqb = KVUtils.bundle2JSON(input);
		} catch (JSONException e) {
			LOG.e(TAG, "[path:" + path + "] bundle to json failed(JSONException)", e);
		}
		return new PostAgent(ub.build(), Host.Passport.getHosts(), reqb);
	}

	// ---------------- account ----------------
	public HTTPAgent buildGetSMSChannels(String ccid, String imsi, String appId) {
		// Sends the SIM identifiers with the app id; buildCheckPresentOnActivate sends the same
		// three fields to a different endpoint.
		return post("get_sms_channels", "ccid", ccid, "imsi", imsi, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildLogin(String account, String password, String appId) {
		// Logs in by account name, while buildRelogin sends the uid in its place. The password
		// string is sent as given, so any hashing is up to the caller.
		return post("login", Constants.KEY_ACCOUNT, account, Constants.KEY_PASSWORD, password,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildRelogin(String uid, String password, String appId) {
		return post("relogin", Constants.KEY_UID, uid, Constants.KEY_PASSWORD, password,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildLogin4app(String uid, String rtkt, String appId) {
		// Keyed by uid with an rtkt rather than a password; buildBindPhone is the only other call
		// here that sends an rtkt.
		return post("login4app", Constants.KEY_UID, uid, Constants.KEY_RTKT, rtkt,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildLogout4app(String uid, String tkt, String appId) {
		// Unlike buildLogout, this sends no password field.
		return post("logout4app", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId);
	}

	/** the password goes as given (BasicWsApi.loginThird hashes none) */
	public HTTPAgent buildLoginThird(String account, String password, String appId) {
		// Same three fields as buildLogin; only the endpoint differs.
		return post("login_third", Constants.KEY_ACCOUNT, account, Constants.KEY_PASSWORD, password,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildCheckPassword(String uid, String account, String password, String appId) {
		// Checks a password against both the uid and the account; buildCheckTKT sends the same
		// fields with the ticket in the password's place.
		return post("check_password", Constants.KEY_UID, uid, Constants.KEY_ACCOUNT, account,
				Constants.KEY_PASSWORD, password, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildCheckTKT(String uid, String account, String tkt, String appId) {
		return post("check_tkt", Constants.KEY_UID, uid, Constants.KEY_ACCOUNT, account,
				Constants.KEY_TKT, tkt, Constants.KEY_APP_ID, appId);
	}

	/** checks an OAuth token (BasicWsApi.checkToken) */
	public HTTPAgent buildCheckTKT(String openId, String accessToken, String appId) {
		// Shares its name with the four-argument buildCheckTKT and is told apart only by arity:
		// three arguments send openId and accessToken to check_token, while four send uid, account
		// and tkt to check_tkt.
		return post("check_token", Constants.KEY_OPEN_ID, openId, Constants.KEY_ACCESS_TOKEN,
				accessToken, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildLogout(String uid, String tkt, String password, String appId) {
		// The only logout here that sends a password besides the uid and tkt.
		return post("logout", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_PASSWORD, password, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildQuickRegister(String appId) {
		// Needs no user fields at all: the app id is the whole body.
		return post("quick_register", Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildSetPwd(String uid, String tkt, String oldPassword, String newPassword,
			String appId) {
		// Both passwords are sent as given under separate keys, with uid and tkt naming the
		// account.
		return post("set_pwd", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_OLDPASSWORD, oldPassword, Constants.KEY_NEWPASSWORD, newPassword,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildupdateDeviceId(String uid, String tkt, String newdevid, String olddevid,
			String appId) {
		// The device ids go under the literal names newdevid and olddevid, new one first; swapping
		// the arguments swaps them on the wire too.
		return post("update_device_id", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				"newdevid", newdevid, "olddevid", olddevid, Constants.KEY_APP_ID, appId);
	}

	// ---------------- user info ----------------
	public HTTPAgent buildGetAppInfo(String appId) {
		return post("get_app_info", Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildGetBasicUserInfo(String uid, String tkt, String appId) {
		return post("get_basic_user_info", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildGetDetailUserInfo(String uid, String tkt, String appId) {
		// Sends exactly the same fields as buildGetBasicUserInfo; only the endpoint differs.
		return post("get_detail_user_info", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildUpdateHeadImage(String uid, String tkt, String key, String value,
			String appId) {
		// The pair goes under KEY_CHANGETYPEKEY and KEY_CHANGETYPEVALUE, whereas
		// buildUpdateUserItem uses KEY_USETINFO_KEY and KEY_USETINFO_VALUE; otherwise the two
		// calls send the same fields.
		return post("update_head_image", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_CHANGETYPEKEY, key, Constants.KEY_CHANGETYPEVALUE, value,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildUpdateUserItem(String uid, String tkt, String key, String value,
			String appId) {
		return post("update_user_item", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_USETINFO_KEY, key, Constants.KEY_USETINFO_VALUE, value,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildChangeNickname(String appId, String uid, String tkt, String nickname) {
		// appId comes first among the arguments, as in the third-party and device calls, and not
		// last as in the account calls.
		return post("change_nickname", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, Constants.KEY_NICKNAME, nickname);
	}

	// ---------------- OAuth2 ----------------
	public HTTPAgent buildCheckAuthorized(String uid, String appId, String scope) {
		// The only OAuth call here sent without a tkt: just uid, app id and scope.
		return post("check_authorized", Constants.KEY_UID, uid, Constants.KEY_APP_ID, appId,
				Constants.KEY_SCOPE, scope);
	}

	public HTTPAgent buildGetTokenImplicit(String uid, String tkt, String appId, String scope) {
		return post("get_token_implicit", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId, Constants.KEY_SCOPE, scope);
	}

	public HTTPAgent buildGetAuthCode(String uid, String tkt, String appId, String scope) {
		// Sends the same four fields as buildGetTokenImplicit; only the endpoint differs.
		return post("get_auth_code", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId, Constants.KEY_SCOPE, scope);
	}

	// ---------------- activation, phone and e-mail ----------------
	public HTTPAgent buildCheckPresentOnActivate(String ccid, String imsi, String appId) {
		return post("check_present_on_activate", "ccid", ccid, "imsi", imsi,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildPollingOnActivate(String simId, String appId) {
		// simId is a literal field name. Each call builds one request, so repeating the poll is up
		// to the caller.
		return post("polling_on_activate", "simId", simId, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildRegisterPhoneGetActivateCode(String phone, String appId) {
		// Each activate-code request comes in two forms: this one sends the phone and app id, and
		// its _safe form also sends captchakey and captchacode, the same captchakey field name
		// that buildGetCaptchaImg puts in its query.
		return post("register_phone_get_activate_code", Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildRegisterPhoneGetActivateCodeSafe(String phone, String appId,
			String captchakey, String captchacode) {
		return post("register_phone_get_activate_code_safe", Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_APP_ID, appId, "captchakey", captchakey, "captchacode", captchacode);
	}

	public HTTPAgent buildRegisterPhone(String phone, String code, String password, String nickname,
			String appId) {
		// The SMS code goes under the literal name activateCode, as in buildForwardPhone,
		// buildBindPhone and buildFindpwdPhoneSetPwd; a nickname is sent with it.
		return post("register_phone", Constants.KEY_BIND_PHONE, phone, "activateCode", code,
				Constants.KEY_PASSWORD, password, Constants.KEY_NICKNAME, nickname,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildForwardPhoneGetActivateCode(String phone, String appId) {
		return post("forward_phone_get_activate_code", Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildForwardPhoneGetActivateCodeSafe(String phone, String appId,
			String captchakey, String captchacode) {
		return post("forward_phone_get_activate_code_safe", Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_APP_ID, appId, "captchakey", captchakey, "captchacode", captchacode);
	}

	public HTTPAgent buildForwardPhone(String phone, String activateCode, String uid,
			String password, String appId) {
		// The five-argument form sends uid and password only; the seven-argument overload adds
		// account and tkt and posts to the same forward_phone endpoint.
		return post("forward_phone", Constants.KEY_BIND_PHONE, phone, "activateCode", activateCode,
				Constants.KEY_UID, uid, Constants.KEY_PASSWORD, password, Constants.KEY_APP_ID, appId);
	}

	/** forwards a temporary account, shown by its account name and ticket, to a phone */
	public HTTPAgent buildForwardPhone(String account, String phone, String tkt, String activateCode,
			String uid, String password, String appId) {
		// WsApi.forwardPhone calls this with the MD5 hex of the password.
		return post("forward_phone", Constants.KEY_ACCOUNT, account, Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_TKT, tkt, "activateCode", activateCode, Constants.KEY_UID, uid,
				Constants.KEY_PASSWORD, password, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildForwardThird(String tid, String account, String password, String appId) {
		// tid goes under a literal name together with account and password; no uid or ticket is
		// sent.
		return post("forward_third", "tid", tid, Constants.KEY_ACCOUNT, account,
				Constants.KEY_PASSWORD, password, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildBindPhoneGetActivateCode(String phone, String appId) {
		return post("bind_phone_get_activate_code", Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildBindPhoneGetActivateCodeSafe(String phone, String appId,
			String captchakey, String captchacode) {
		return post("bind_phone_get_activate_code_safe", Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_APP_ID, appId, "captchakey", captchakey, "captchacode", captchacode);
	}

	public HTTPAgent buildBindPhone(String phone, String rtkt, String activateCode, String uid,
			String password, String appId) {
		// Needs both the rtkt and the password besides the activate code.
		return post("bind_phone", Constants.KEY_BIND_PHONE, phone, Constants.KEY_RTKT, rtkt,
				"activateCode", activateCode, Constants.KEY_UID, uid, Constants.KEY_PASSWORD, password,
				Constants.KEY_APP_ID, appId);
	}

	/** BasicWsApi.bindEmail passes the ticket before the uid */
	public HTTPAgent buildBindEmail(String email, String tkt, String uid, String password,
			String appId) {
		// Unlike the phone binds, no activate code is sent: only the address with the account's
		// uid, tkt and password.
		return post("bind_email", Constants.KEY_BIND_EMAIL, email, Constants.KEY_TKT, tkt,
				Constants.KEY_UID, uid, Constants.KEY_PASSWORD, password, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildFindpwdPhoneGetActivateCode(String phone, String appId) {
		return post("findpwd_phone_get_activate_code", Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildFindpwdPhoneGetActivateCodeSafe(String phone, String appId,
			String captchakey, String captchacode) {
		return post("findpwd_phone_get_activate_code_safe", Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_APP_ID, appId, "captchakey", captchakey, "captchacode", captchacode);
	}

	public HTTPAgent buildFindpwdPhoneSetPwd(String phone, String activateCode, String password,
			String appId) {
		// Resets the password from the phone and SMS code alone; no uid or ticket is sent.
		return post("findpwd_phone_set_pwd", Constants.KEY_BIND_PHONE, phone, "activateCode",
				activateCode, Constants.KEY_PASSWORD, password, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildFindpwdEmail(String email, String appId) {
		return post("findpwd_email", Constants.KEY_BIND_EMAIL, email, Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildGetCaptchaImg(String appId, String captchakey, String width, String height,
			String length) {
		Uri.Builder ub = getBuilder(PATH + "get_captcha_img");
		// Query order follows these calls; width, height and length are strings passed on without
		// checks.
		query(ub, Constants.KEY_APP_ID, appId);
		query(ub, "captchakey", captchakey);
		query(ub, "width", width);
		query(ub, "height", height);
		query(ub, "length", length);
		return new ImageAgent(ub.build(), Host.Passport.getHosts());
	}

	// ---------------- score ----------------
	public HTTPAgent buildGetTotalScore(String uid, String tkt, String appId) {
		// All three plain score queries send only uid, tkt and app id, and post under
		// uac/m/score/.
		return post("score/get_total_score", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildGetDetailScoreInfo(String uid, String tkt, String appId) {
		return post("score/get_detail_score_info", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildGetExchangeRate(String uid, String tkt, String appId) {
		return post("score/get_exchange_rate", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId);
	}

	public HTTPAgent buildGetExchangeRecords(String uid, String tkt, String appId, String type,
			int pageOffset, int pageSize, int pageNum) {
		// The paging ints become decimal strings through "" + int, so 0 becomes "0", which is not
		// empty and is still sent.
		return post("score/get_exchange_records", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId, Constants.KEY_TYPE, type, "pageOffset", "" + pageOffset,
				"pageSize", "" + pageSize, "pageNum", "" + pageNum);
	}

	public HTTPAgent buildGetConsumeRecords(String uid, String tkt, String appId, String type,
			int pageOffset, int pageSize, int pageNum) {
		// Same fields as buildGetExchangeRecords; only the endpoint differs.
		return post("score/get_consume_records", Constants.KEY_UID, uid, Constants.KEY_TKT, tkt,
				Constants.KEY_APP_ID, appId, Constants.KEY_TYPE, type, "pageOffset", "" + pageOffset,
				"pageSize", "" + pageSize, "pageNum", "" + pageNum);
	}

	// ---------------- third-party accounts ----------------
	public HTTPAgent buildThidOauth(String appId, String tappname, String tappid, String ttoken) {
		// Third-party calls post under uac/m/third/. tappid and ttoken go under literal names,
		// while tappname uses KEY_THIRD_APP_NAME.
		return post("third/oauth", Constants.KEY_APP_ID, appId, Constants.KEY_THIRD_APP_NAME,
				tappname, "tappid", tappid, "ttoken", ttoken);
	}

	public HTTPAgent buildThirdLoginAndCreateTemp(String appId, String tappname, String tappid,
			String tuid, String tnickname, String ttoken) {
		// Adds the third-party uid and nickname to the fields of the oauth call.
		return post("third/login_and_create_temp", Constants.KEY_APP_ID, appId,
				Constants.KEY_THIRD_APP_NAME, tappname, "tappid", tappid, Constants.KEY_TUID, tuid,
				Constants.KEY_THIRD_NICKNAME, tnickname, "ttoken", ttoken);
	}

	public HTTPAgent buildThidLoginAndBind(String appId, String account, String password,
			String tappname, String tappid, String tuid, String tnickname, String ttoken) {
		// Carries both an account and password login and the full third-party identity in one
		// request.
		return post("third/login_and_bind", Constants.KEY_APP_ID, appId, Constants.KEY_ACCOUNT,
				account, Constants.KEY_PASSWORD, password, Constants.KEY_THIRD_APP_NAME, tappname,
				"tappid", tappid, Constants.KEY_TUID, tuid, Constants.KEY_THIRD_NICKNAME, tnickname,
				"ttoken", ttoken);
	}

	public HTTPAgent buildThidBind(String appId, String uid, String tkt, String tappname,
			String tappid, String ttoken) {
		// Binds to the account named by uid and tkt instead of by a password.
		return post("third/bind", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, Constants.KEY_THIRD_APP_NAME, tappname, "tappid", tappid,
				"ttoken", ttoken);
	}

	public HTTPAgent buildGetBindInfo(String appId, String uid, String tkt) {
		return post("third/get_bind_info", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt);
	}

	public HTTPAgent buildUnBindThird(String appId, String uid, String tkt, String tappname,
			String tappid) {
		// Sends no ttoken: the third-party app is named only by tappname and tappid.
		return post("third/unbind", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, Constants.KEY_THIRD_APP_NAME, tappname, "tappid", tappid);
	}

	public HTTPAgent buildQihooLogin(String appId, String tappname, String tappid, String tuserinfo,
			String isSkip) {
		// This group posts under its own path segment and sends tuserinfo where the third/ calls
		// send ttoken and, in some, tuid and tnickname; isSkip is passed as a string.
		return post("qihoo/login", Constants.KEY_APP_ID, appId, Constants.KEY_THIRD_APP_NAME,
				tappname, "tappid", tappid, "tuserinfo", tuserinfo, "isSkip", isSkip);
	}

	public HTTPAgent buildQihooBind(String appId, String uid, String tkt, String tappname,
			String tappid, String tuserinfo) {
		return post("qihoo/bind", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, Constants.KEY_THIRD_APP_NAME, tappname, "tappid", tappid,
				"tuserinfo", tuserinfo);
	}

	public HTTPAgent buildloginAndBindQihoo(String appId, String account, String password,
			String tappname, String tappid, String tuserinfo) {
		return post("qihoo/login_and_bind", Constants.KEY_APP_ID, appId, Constants.KEY_ACCOUNT,
				account, Constants.KEY_PASSWORD, password, Constants.KEY_THIRD_APP_NAME, tappname,
				"tappid", tappid, "tuserinfo", tuserinfo);
	}

	public HTTPAgent buildGetQihooToken(String appId, String uid, String tkt, String accessToken,
			String tappname) {
		// Get and refresh send identical fields. The token goes under the literal name
		// access_token, not under the KEY_ACCESS_TOKEN used by buildCheckTKT.
		return post("qihoo/get_token", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, "access_token", accessToken, Constants.KEY_THIRD_APP_NAME,
				tappname);
	}

	public HTTPAgent buildRefreshQihooToken(String appId, String uid, String tkt, String accessToken,
			String tappname) {
		return post("qihoo/refresh_token", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, "access_token", accessToken, Constants.KEY_THIRD_APP_NAME,
				tappname);
	}

	public HTTPAgent buildGetFreeCall(String appId, String uid, String tkt, String type,
			String phone, String loginSource) {
		// type and loginSource are strings passed through unchanged; the phone uses
		// KEY_BIND_PHONE, as in the activation calls.
		return post("get_free_call", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, Constants.KEY_TYPE, type, Constants.KEY_BIND_PHONE, phone,
				Constants.KEY_LOGINSOURCE, loginSource);
	}

	// ---------------- devices and apps ----------------
	public HTTPAgent buildGetBindDevice(String appId, String uid, String tkt, String version) {
		// version is a literal field name; buildUnBindDevice sends the same fields plus devlist, a
		// single string field.
		return post("get_bind_device", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, "version", version);
	}

	public HTTPAgent buildUnBindDevice(String appId, String uid, String tkt, String devlist,
			String version) {
		return post("unbind_device", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt, "devlist", devlist, "version", version);
	}

	public HTTPAgent buildGetLoginApp(String appId, String uid, String tkt) {
		return post("get_login_app", Constants.KEY_APP_ID, appId, Constants.KEY_UID, uid,
				Constants.KEY_TKT, tkt);
	}

	// ---------------- generic ----------------
	public HTTPAgent buildDoPostHttp(String method, Bundle input) {
		// method is the whole path and no uac/m/ is prepended, unlike in buildDoThirdPostHttp, so
		// the caller supplies any prefix.
		return postBundle(method, input);
	}

	public HTTPAgent buildDoThirdPostHttp(String method, Bundle input) {
		// Method "bind" gives uac/m/third/bind, the path buildThidBind posts to, but here the body
		// comes from the Bundle's fields.
		return postBundle(PATH + "third/" + method, input);
	}
}
