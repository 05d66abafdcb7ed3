package com.qihoo360.accounts.api.auth.p;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.base.common.Constant;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.MD5Util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The caller's keys for the account web API (from, sign key, crypt key) and the one wire scheme
 * that every UserCenterXxx helper uses.
 * <p>
 * URI: {@code <CoreConstant.TEST_PROTOCOL or "https">://<CoreConstant.TEST_HOST or DEFAULT_HOST><PATH>};
 * TEST_HOST may carry a port ("127.0.0.1:8080"). Every call is a POST to that one URI.
 * <p>
 * Request, in two steps:
 * <ol>
 * <li>buildCommonParams adds to the helper's own fields {@code method=<method>},
 * {@code from=<from>}, {@code format=json}, {@code v=<Constant.SDK_VERSION>}, then
 * {@code sig = MD5Util.getMD5code("k1=v1&k2=v2&...&kn=vn" + signKey)} over all fields so far,
 * sorted by name and then by value, values as they are (not url-encoded; null as "").</li>
 * <li>getCryptedParams gives the two form fields actually sent: {@code from=<from>} in clear, so
 * the server knows whose keys to use, and
 * {@code data = DesUtil.encryptDES(URLEncodedUtils.format(fields, "UTF-8"), cryptKey)}. The
 * server decrypts data, parses it as a UTF-8 form, checks sig and dispatches on method. (The
 * head-shot upload sends these two fields url-encoded in the query string.)</li>
 * </ol>
 * Reply: every text reply is encrypted the same way, body = {@code DesUtil.encryptDES(json,
 * cryptKey)}; deCryptResult undoes it. The image captcha reply is raw image bytes, not encrypted.
 * Q and T travel as plain HTTP cookies. Password fields carry {@code MD5Util.getMD5code(password)}.
 * <p>
 * Methods and their fields besides the common ones:
 * <ul>
 * <li>UserIntf.login: account, password, head_type, ignore_captcha ("1"/"0"), [sc, uc]</li>
 * <li>UserIntf.regEmail: email, password, active ("1" needs an activation mail, "0" not), extra,
 * [sc, uc]</li>
 * <li>UserIntf.regMobile: mobile, password, sms_code, [extra], [sc, uc]</li>
 * <li>UserIntf.getCaptcha: none</li>
 * <li>UserIntf.sendSmsCode: mobile, condition</li>
 * <li>UserIntf.modifyNickname: nickname; cookies Q, T</li>
 * <li>UserIntf.modifyPwd: account, password, new_password</li>
 * <li>UserIntf.sendActiveEmail: account, extra, [dest_url]</li>
 * <li>UserIntf.getUserInfo: [fields] (comma list), head_type, [sso_tag]; cookies Q, T</li>
 * <li>UserIntf.csAuth: apps (CsAuthServer.toJson)</li>
 * <li>any method through UserCenterRpc: the caller's fields; cookies Q, T</li>
 * </ul>
 * Fields in [] are left out when not given.
 */
public class ClientAuthKey {

    private static final String DEFAULT_PROTOCOL = "https";
    private static final String DEFAULT_HOST = "account-api.example.com";
    private static final String PATH = "/api/";

    private final String mFrom;
    private final String mSignKey;
    private final String mCryptKey;

    /**
     * @param from     the caller's id
     * @param signKey  the key the parameters are signed with
     * @param cryptKey the key the parameters and replies are encrypted with
     */
    public ClientAuthKey(String from, String signKey, String cryptKey) {
        mFrom = from;
        mSignKey = signKey;
        mCryptKey = cryptKey;
    }

    public URI buildUri() throws URISyntaxException {
        // TEST_PROTOCOL and TEST_HOST, when set, each override their part; the path never changes.
        String protocol = CoreConstant.TEST_PROTOCOL != null ? CoreConstant.TEST_PROTOCOL
                : DEFAULT_PROTOCOL;
        String host = CoreConstant.TEST_HOST != null ? CoreConstant.TEST_HOST : DEFAULT_HOST;
        // A malformed override surfaces here as URISyntaxException.
        return new URI(protocol + "://" + host + PATH);
    }

    /**
     * Call once, after the helper's own fields are in params: fields added later are sent but not
     * covered by sig, and a second call adds the common fields and sig again.
     */
    public void buildCommonParams(Context context, String method, List<NameValuePair> params) {
        params.add(new BasicNameValuePair("method", method));
        params.add(new BasicNameValuePair("from", mFrom));
        params.add(new BasicNameValuePair("format", "json"));
        params.add(new BasicNameValuePair("v", String.valueOf(Constant.SDK_VERSION)));

        // A copy is sorted so params keeps its order for the encrypted form; only the signed text
        // is sorted.
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                int c = a.getName().compareTo(b.getName());
                // Ties on name are broken by value, so repeated names sign the same whatever order
                // they were added in.
                return c != 0 ? c : valueOf(a).compareTo(valueOf(b));
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go in raw, not url-encoded, with null as "": a=1, b=null, c="x y" gives
            // "a=1&b=&c=x y", then sig is the MD5 of that text plus the sign key.
            sb.append(pair.getName()).append('=').append(valueOf(pair));
        }
        // sig is added after the text is built, so it is sent but is not part of what it signs.
        params.add(new BasicNameValuePair("sig", MD5Util.getMD5code(sb.toString() + mSignKey)));
    }

    public List<NameValuePair> getCryptedParams(List<NameValuePair> params) {
        List<NameValuePair> crypted = new ArrayList<NameValuePair>();
        // from stays in clear so the server can pick the keys before it can decrypt data.
        crypted.add(new BasicNameValuePair("from", mFrom));
        crypted.add(new BasicNameValuePair("data",
                DesUtil.encryptDES(URLEncodedUtils.format(params, "UTF-8"), mCryptKey)));
        return crypted;
    }

    /**
     * @return the decrypted reply; null or "" is passed back as it is
     */
    public String deCryptResult(String result) {
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        return DesUtil.decryptDES(result, mCryptKey);
    }

    private static String valueOf(NameValuePair pair) {
        // Without this, compareTo on a null value would throw during the sort.
        return pair.getValue() != null ? pair.getValue() : "";
    }
}
