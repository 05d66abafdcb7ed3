/*
 * Holds one signed-in account and converts it between three forms: direct fields, JSON and Parcel.
 * The fields are the system account name, the QID, the q and t tokens, and a Bundle of string
 * profile fields. The JSON constructor and toJSONObject use the same keys ("qid", "q", "t",
 * "account", "accountdata"), so one form can be rebuilt from the other. writeToParcel and the
 * Parcel constructor must keep the same field order. Profile getters all read from the Bundle
 * through getAccountValue. equals and hashCode use only the QID, and compareIfNeedUpdate decides
 * whether a second copy of the same account holds newer data.
 */
package com.qihoo360.accounts;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户数据结构
 *
 */
public class QihooAccount implements Parcelable {

    private static final String TAG = "ACCOUNT.QihooAccount";

    // --------------------- Qihoo Account Keys Begin ---------------------
    public static final String KEY_USERNAME = "key_username";

    public static final String KEY_LOGINEMAIL = "key_loginemail";

    public static final String KEY_SECMOBILE = "key_secmobile";

    public static final String KEY_NICKNAME = "key_nickname";

    public static final String KEY_AVATORURL = "key_avatorurl";

    public static final String KEY_AVATOFLAG = "key_avatorflag";

    // --------------------- Qihoo Account Keys End ---------------------

    // -------------------------- Login Type Begin ------------------------

    public static final int LOGIN_TYPE_INVAILD = -1;

    public static final int LOGIN_TYPE_MOBILE = 1;

    public static final int LOGIN_TYPE_EMAIL = 2;

    public static final int LOGIN_TYPE_USERNAME = 3;

    // -------------------------- Login Type End --------------------------

    // -------------------------- Default Nickname Prefix Begin ------------
    public static final String DEFAULT_NAME_PREFIX = "360U";

    // -------------------------- Default Nickname Prefix End ------------
    /**
     * QID.
     */
    public String mQID;

    /**
     * q.
     */
    public String mQ;

    /**
     * t.
     */
    public String mT;

    /**
     * 系统AccountManager里的账号.
     */
    public String mAccount;

    /**
     * 是否属于系统登录账户（暂时没有用）
     */
    public boolean mOwned;

    /**
     * 账号扩展信息.
     */
    private Bundle mAccountBundle;

    // 原始的服务器返回的JSONObject
    public JSONObject mOrgInfo;

    /**
     * 初始化过程.
     */
    private void initialize(String account, String qid, String q, String t, boolean owned, Bundle data) {
        // Fields are assigned before the checks, but a failed check throws, so the calling
        // constructor never returns a half-built object.
        mAccount = account;
        mQID = qid;
        mQ = q;
        mT = t;
        mOwned = owned;

        // qid, q and t must all be non-empty; null and "" are both rejected.
        if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(q) || TextUtils.isEmpty(t)) {
            throw new IllegalArgumentException("Invalid parameters!");
        }
        if (TextUtils.isEmpty(account)) {
            throw new IllegalArgumentException("Invalid parameters - account is null!");
        }

        // A null Bundle is replaced by an empty one, so accounts built through here never hold a
        // null Bundle.
        if (data != null) {
            mAccountBundle = data;
        } else {
            mAccountBundle = new Bundle();
        }
    }

    /**
     * 构造.
     */
    public QihooAccount(String account, String qid, String q, String t, boolean owned, Bundle data) {
        // Throws IllegalArgumentException if account, qid, q or t is null or empty.
        initialize(account, qid, q, t, owned, data);
    }

    /**
     * 构造.
     */
    public QihooAccount(JSONObject jo) {
        if (jo == null) {
            throw new IllegalArgumentException("Invalid parameters - JSONObject is null!");
        }

        String qid, q, t, account;
        JSONObject jObj;
        Bundle data;
        // optString returns "" for a missing key, so JSON without "qid", "q", "t" or "account"
        // fails in initialize with IllegalArgumentException.
        qid = jo.optString("qid");
        q = jo.optString("q");
        t = jo.optString("t");
        account = jo.optString("account");

        // A missing or non-object "accountdata" gives null here, which buildBudleFromJSONObject
        // turns into an empty Bundle.
        jObj = jo.optJSONObject("accountdata");
        data = buildBudleFromJSONObject(jObj);

        // The owned flag is not part of the JSON form, so accounts read from JSON always have it
        // false.
        initialize(account, qid, q, t, false, data);
    }

    /**
     * 构造
     *
     * @param account
     */
    public QihooAccount(QihooAccount account) {
        // Copy constructor: applies the same non-empty checks as initialize, but to the fields of
        // an existing account.
        if (account == null) {
            throw new IllegalArgumentException("Invalid parameters - account is null!");
        }
        if (TextUtils.isEmpty(account.mQID) || TextUtils.isEmpty(account.mQ)
                || TextUtils.isEmpty(account.mT)) {
            throw new IllegalArgumentException("Invalid parameters - account's qid, q, t cannot be " +
                    "null!");
        }
        if (TextUtils.isEmpty(account.mAccount)) {
            throw new IllegalArgumentException("Invalid parameters - account's account is null!");
        }

        mAccount = account.mAccount;
        mQID = account.mQID;
        mQ = account.mQ;
        mT = account.mT;
        mOwned = account.mOwned;
        // The Bundle reference itself is assigned, so both accounts share one Bundle and an edit
        // through either shows in both; mOrgInfo is not carried over.
        mAccountBundle = account.mAccountBundle;
    }

    /**
     * 获取Bundle数据.
     */
    public Bundle getAccountData() {
        // Returns the live Bundle, so edits to it change what the getters, toString and
        // toJSONObject see.
        return mAccountBundle;
    }

    /**
     * 获取系统账户名称.
     *
     * @return
     */
    public String getAccount() {
        return mAccount;
    }

    public int getLoginType() {
        if (mAccount.equals(getAccountValue(KEY_SECMOBILE)))
            return LOGIN_TYPE_MOBILE;

        if (mAccount.equals(getAccountValue(KEY_LOGINEMAIL)))
            return LOGIN_TYPE_EMAIL;

        if (mAccount.equals(getAccountValue(KEY_USERNAME)))
            return LOGIN_TYPE_USERNAME;

        return LOGIN_TYPE_INVAILD;
    }

    /**
     * 判断帐号是否有效.
     *
     * @return
     */
    public final boolean isValid() {
        if (this == null) {
            return false;
        }
        // Valid means the QID, q, t and account name are all non-empty; the Bundle is not checked.
        if (TextUtils.isEmpty(mQID)) {
            return false;
        }
        if (TextUtils.isEmpty(mQ)) {
            return false;
        }
        if (TextUtils.isEmpty(mT)) {
            return false;
        }
        if (TextUtils.isEmpty(mAccount)) {
            return false;
        }
        return true;
    }

    /**
     * 判断帐号是否同个JSON是否需要更新.
     *
     * @return
     */
    public final boolean compareIfNeedUpdate(QihooAccount account) {
        // Returns true only when both accounts are valid, share a QID and differ in content;
        // accounts with different QIDs are distinct accounts, not newer copies.
        if (account == null) {
            return false;
        }
        if (!account.isValid()) {
            return false;
        }
        if (!isValid()) {
            return false;
        }

        boolean diff;
        diff = mQID.equals(account.mQID);
        if (!diff) {
            return false;
        }
        // A changed q or t token alone is enough to need an update.
        diff = (!mQ.equals(account.mQ) || !mT.equals(account.mT));
        if (diff) {
            return true;
        }
        // toString()中包含所有用于部分判重的关键字段
        // 如果不同，则有可能是新老格式的帐号数据，则也需要更新
        diff = !toString().equals(account.toString());
        // For example, with equal tokens but a nickname changed from null to "Tom", the two
        // strings differ and the result is true.
        return diff;
    }

    @Override
    public int hashCode() {
        // The hash depends only on mQID, matching equals, so two accounts with the same QID but
        // different tokens hash the same.
        int result = 17;
        result = 31 * result + mQID.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof QihooAccount))
            return false;
        QihooAccount other = (QihooAccount) o;
        // Equality is by QID alone; tokens, account name and Bundle are ignored.
        return mQID.equals(other.mQID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor, or unparcelled
        // accounts get their fields swapped.
        dest.writeString(mAccount);
        dest.writeString(mQID);
        dest.writeString(mQ);
        dest.writeString(mT);
        dest.writeInt(mOwned ? 1 : 0);
        // writeBundle accepts null, and the reader gets null back.
        dest.writeBundle(mAccountBundle);
    }

    public static final Creator<QihooAccount> CREATOR = new Creator<QihooAccount>() {
        public QihooAccount createFromParcel(Parcel source) {
            // The platform uses CREATOR to rebuild parcelled accounts; it goes straight to the
            // Parcel constructor.
            return new QihooAccount(source);
        }

        public QihooAccount[] newArray(int size) {
            return new QihooAccount[size];
        }
    };

    /**
     * 从Parcel构造帐号对象.
     *
     * @param in
     */
    public QihooAccount(Parcel in) {
        // Unlike the other constructors, this one does no validation, so the result may fail
        // isValid and its Bundle may be null.
        mAccount = in.readString();
        mQID = in.readString();
        mQ = in.readString();
        mT = in.readString();
        mOwned = (in.readInt() != 0);
        mAccountBundle = in.readBundle();
    }

    // -----功能函数Begin----
    /**
     * 获取默认UserName
     *
     * @return
     */
    public String getUserName() {
        // Like the other profile getters, this returns null when the Bundle is null or lacks the
        // key.
        return getAccountValue(KEY_USERNAME);
    }

    /**
     * 获取默认Email账户.
     *
     * @return
     */
    public String getLoginEmail() {
        return getAccountValue(KEY_LOGINEMAIL);
    }

    /**
     * 获取默认安全手机号.
     *
     * @return
     */
    public String getSecMobile() {
        return getAccountValue(KEY_SECMOBILE);
    }

    /**
     * 获取默认昵称.
     *
     * @return
     */
    public String getNickName() {
        return getAccountValue(KEY_NICKNAME);
    }

    /**
     * 获取默认头像URL.
     *
     * @return
     */
    public String getAvatorUrl() {
        return getAccountValue(KEY_AVATORURL);
    }

    /**
     * 获取默认头像有效期.
     *
     * @return
     */
    public String getAvatorFlag() {
        return getAccountValue(KEY_AVATOFLAG);
    }

    /**
     * 判断帐号是否是默认“360U”账号.
     *
     * @return
     */
    public boolean accountValueIsDefault() {
        boolean res = false;
        if (isValid())
            res = (mAccount.equalsIgnoreCase(DEFAULT_NAME_PREFIX + mQID)) ? true : false;
        return res;
    }

    /**
     * 将账户数据转换成JSONObject.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();

        try {
            // These keys match the JSON constructor, so the result can be passed back to it.
            // mOwned and mOrgInfo are not written.
            jo.put("qid", mQID);
            jo.put("q", mQ);
            jo.put("t", mT);
            jo.put("account", mAccount);

            JSONObject bundleObj = buildJSONObjectFromBundle(mAccountBundle);
            jo.put("accountdata", bundleObj);
        } catch (Throwable e) {
        }

        return jo;
    }

    /**
     * 获取帐号的文本值 for debugging
     *
     * @return String
     */
    @Override
    public String toString() {
        // The string covers the account name, QID, tokens and six profile fields.
        // compareIfNeedUpdate compares these strings, so adding or removing a field here changes
        // when an update is detected.
        StringBuffer sb = new StringBuffer();
        String value;
        sb.append("Account [");

        sb.append("account=").append(mAccount).append(", ");
        sb.append("qid=").append(mQID).append(", ");
        sb.append("q=").append(mQ).append(", ");
        sb.append("t=").append(mT).append(", ");

        if (mAccountBundle != null) {
            sb.append("accountBundle{");

            value = mAccountBundle.getString(KEY_USERNAME);
            sb.append("username=").append(value).append(", ");

            value = mAccountBundle.getString(KEY_LOGINEMAIL);
            sb.append("loginemail=").append(value).append(", ");

            value = mAccountBundle.getString(KEY_SECMOBILE);
            sb.append("secmobile=").append(value).append(", ");

            value = mAccountBundle.getString(KEY_NICKNAME);
            sb.append("nickname=").append(value).append(", ");

            value = mAccountBundle.getString(KEY_AVATORURL);
            sb.append("avatorurl=").append(value).append(", ");

            String avatorflag = mAccountBundle.getString(KEY_AVATOFLAG);
            sb.append("avatorflag=").append(avatorflag).append(", ");
            sb.append("},");
        }
        sb.append("]");

        return sb.toString();
    }

    // -----功能函数End----

    /**
     * 获取某个属性.
     *
     * @param key
     * @return String
     */
    private String getAccountValue(String key) {
        // The null guard is needed because the Parcel constructor can leave the Bundle null.
        if (mAccountBundle != null)
            return mAccountBundle.getString(key);
        else
            return null;
    }

    /**
     * 根据Bundle构建JSONObject.
     */
    private JSONObject buildJSONObjectFromBundle(Bundle data) throws JSONException {
        JSONObject jObj = new JSONObject();

        if (data == null)
            return jObj;

        // Each value is read with getString, so an entry stored as another type does not come
        // through as its value.
        Set<String> keySet = data.keySet();
        Iterator<String> keyIterator = keySet.iterator();

        String key;
        String value;
        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            value = data.getString(key);
            jObj.put(key, value);
        }

        return jObj;
    }

    /**
     * 根据JSONObject构建Bundle.
     */
    private Bundle buildBudleFromJSONObject(JSONObject jObj) {
        Bundle bundle = new Bundle();
        if (jObj == null)
            return bundle;

        Iterator<String> keyIterator = jObj.keys();
        if (keyIterator == null)
            return bundle;

        String key;
        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            // optString stores every value as text, so numbers, booleans and nested objects become
            // strings in the Bundle.
            bundle.putString(key, jObj.optString(key));
        }

        return bundle;
    }
}
