package com.qihoo360.accounts.api.auth.model;

import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;

import org.json.JSONObject;

/**
 * A signed-in user as a job reports it: the account typed, the qid, the Q/T tokens and the user's
 * details.
 */
public class UserTokenInfo {
    /** the account name the user signed in with */
    public String u;
    public String qid;
    public String q;
    public String t;

    public String mUsername;
    public String mLoginEmail;
    public String mNickname;
    public boolean mAvatorFlag;
    public String mAvatorUrl;
    /**
     * The zone is not copied into the account bundle; only the number is.
     */
    public String mSecPhoneZone;
    public String mSecPhoneNumber;
    public String mSecEmail;

    /** the user object as the server sent it */
    public JSONObject orgInfo;

    /**
     * @throws IllegalArgumentException if u, qid, q or t is empty (QihooAccount rejects them)
     */
    public QihooAccount toQihooAccount() {
        Bundle data = new Bundle();
        data.putString(QihooAccount.KEY_USERNAME, mUsername);
        data.putString(QihooAccount.KEY_LOGINEMAIL, mLoginEmail);
        data.putString(QihooAccount.KEY_SECMOBILE, mSecPhoneNumber);
        data.putString(QihooAccount.KEY_NICKNAME, mNickname);
        data.putString(QihooAccount.KEY_AVATORURL, mAvatorUrl);
        // The bundle holds strings, so the avatar flag is stored as the text "true" or "false".
        data.putString(QihooAccount.KEY_AVATOFLAG, Boolean.toString(mAvatorFlag));
        // Built with owned false; the server's raw user object is attached after construction.
        QihooAccount account = new QihooAccount(u, qid, q, t, false, data);
        account.mOrgInfo = orgInfo;
        return account;
    }
}
