/*
 * Implements the account-manager binder interface that client apps call. Each data call first
 * refuses to work while the stop-flag file exists, then runs enforceCallingPermission. That check
 * confirms the caller's uid owns the named package and looks up the package's stored permission
 * record; read calls need bit 4 and write calls need bit 8. Records enter the synchronized
 * mPermissionMap through authClient, which checks the app locally through SignatureParser and then
 * posts a message so the handler asks a server through CSAuth; a success callback there overwrites
 * the record. The map is loaded from a JSON file in the constructor and written back on close and
 * after each server answer.
 */
package com.qihoo360.accounts.sso.svc.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.IQihooAmResponse;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.base.common.ErrorCode;
import com.qihoo360.accounts.base.utils.BinderUtils;
import com.qihoo360.accounts.base.utils.CertUtils;
import com.qihoo360.accounts.base.utils.IoStreamUtils;
import com.qihoo360.accounts.base.utils.QihooTextUtils;
import com.qihoo360.accounts.base.utils.ServiceFileUtils;
import com.qihoo360.accounts.sso.extra.AppPermissionInfo;
import com.qihoo360.accounts.sso.extra.SignatureParser;
import com.qihoo360.accounts.sso.svc.QihooServiceController;
import com.qihoo360.accounts.sso.svc.m.AccountsModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QihooServiceManagerService extends IQihooAccountManager.Stub {

    private static final String TAG = "ACCOUNT.QihooServiceManagerService";

    /**
     * What mHandler reacts to; each such message carries the package name to check against the
     * server.
     */
    private static final int MSG_AUTH_CLIENT_BY_SERVER = 1;

    /**
     * Upper bound in chars for a setUserData value: a 128-char value is stored, a 129-char one is
     * rejected, and null skips the check.
     */
    private static final int MAX_USER_DATA_LENGTH = 128;

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final File mStopFile;

    AccountsModel mModel;

    /**
     * Package name to permission record, shared by binder threads and the handler thread;
     * saveClientList locks it while copying entries.
     */
    private final Map<String, AppPermissionInfo> mPermissionMap;

    QihooServiceManagerService(Context context, AccountsModel model) {

        mContext = context;

        mModel = model;

        mPackageManager = context.getPackageManager();
        // Wrapped so single get and put calls from binder threads and the handler do not race; the
        // loaded HashMap is used only through this wrapper.
        mPermissionMap = Collections.synchronizedMap(loadClientList(mContext));
        mStopFile = ServiceFileUtils.getStopFlagFile(mContext);
    }

    public final void close() {
        // Called from AccountServiceImplement.doRelease so records stored since construction are
        // reloaded next time.
        saveClientList(mContext, mPermissionMap);
    }

    @Override
    public void authClient(String packageName, IQihooAmResponse response) throws RemoteException {

        // Binder.getCallingUid gives the remote caller's uid only while this incoming transaction
        // is being handled.
        final int uid = Binder.getCallingUid();

        // PACK can visit itself
        if (android.os.Process.myUid() == uid) {

            if (null != response) {
                response.onResult(null);
            }

            return;
        }

        // The named package must belong to the caller's uid, so an app cannot act under another
        // app's package name.
        if (!isValidCallingPackage(packageName)) {

            if (null != response) {
                response.onError(10002, 20008, null);
            }

            return;
        }

        // 有自己处理
        if (mContext.getPackageName().equals(packageName)) {

            if (null != response) {
                response.onResult(null);
            }

            return;
        }

        // On failure, a record from createInvalidPermission is stored, and
        // enforceCallingPermission later rejects it through isInvalidPermission.
        final SignatureParser parser = new SignatureParser(packageName);
        final boolean verified = parser.verify(mContext);
        if (!verified) {
            AppPermissionInfo permission = AppPermissionInfo.createInvalidPermission(packageName);
            mPermissionMap.put(packageName, permission);
            if (null != response) {
                response.onError(10002, 20008, Integer.toString(20019));
            }

            return;
        }

        if (!parser.getAppPermissionInfo().hasClientPermission()) {
            AppPermissionInfo permission = AppPermissionInfo.createInvalidPermission(packageName);
            mPermissionMap.put(packageName, permission);

            if (null != response) {
                response.onError(10002, 20008, Integer.toString(20020));
            }
            return;
        }

        // can be handled
        AppPermissionInfo savedPermission = mPermissionMap.get(packageName);
        // A first-time package, or one whose stored record still has client permission, gets the
        // freshly parsed record. A stored record without client permission is kept, and the caller
        // gets 20021, so the local check cannot replace it.
        if (null == savedPermission || savedPermission.hasClientPermission()) {

            mPermissionMap.put(packageName, parser.getAppPermissionInfo());

            if (null != response) {
                response.onResult(null);
            }

        } else {

            if (null != response) {
                response.onError(10002, 20008, Integer.toString(20021));
            }
        }

        // Start AuthClient
        mHandler.obtainMessage(MSG_AUTH_CLIENT_BY_SERVER, packageName).sendToTarget();
    }

    @Override
    public QihooAccount[] getAccounts(String packageName, IQihooAmResponse response) throws RemoteException {

        // Throws IllegalStateException while the stop file exists, before any permission work.
        checkServiceStatus();
        // A denial is reported through response and then thrown as SecurityException, so the model
        // is never reached.
        enforceCallingPermission(
                packageName, Binder.getCallingUid(), 4, response);

        return mModel.getAccounts(packageName);
    }

    @Override
    public void addAccount(Bundle optionsIn, String packageName, IQihooAmResponse response)
            throws RemoteException {

        throw new RuntimeException("The interface:addAccount without implementation, not available!");
    }

    @Override
    public void removeAccount(QihooAccount account, String packageName, IQihooAmResponse response)
            throws RemoteException {

        checkServiceStatus();
        // Bit 8 alone, so only write permission is checked; the same mask guards attach, detach
        // and setUserData.
        enforceCallingPermission(
                packageName, Binder.getCallingUid(), 8, response);

        mModel.removeAccount(account);
    }

    @Override
    public boolean attachAccount(QihooAccount account, String packageName, IQihooAmResponse response)
            throws RemoteException {

        checkServiceStatus();
        enforceCallingPermission(
                packageName, Binder.getCallingUid(), 8, response);

        return mModel.attachAccount(account, packageName);
    }

    @Override
    public boolean detachAccount(QihooAccount account, String packageName, IQihooAmResponse response)
            throws RemoteException {

        checkServiceStatus();
        enforceCallingPermission(
                packageName, Binder.getCallingUid(), 8, response);

        return mModel.detachAccount(account, packageName);
    }

    @Override
    public String getUserData(QihooAccount account, String key, String packageName,
            IQihooAmResponse response) throws RemoteException {

        checkServiceStatus();
        enforceCallingPermission(
                packageName, Binder.getCallingUid(), 4, response);

        // An empty key is reported through response and returns null; with no response, the caller
        // gets IllegalArgumentException instead.
        if (TextUtils.isEmpty(key)) {
            if (null != response) {
                errorNotify(response, ErrorCode.ERR_TYPE_APP_ERROR, ErrorCode.ERR_CODE_INVALID_PARAMETER, null);

                return null;

            } else {

                throw new IllegalArgumentException("[getUserData] key is empty");
            }
        }

        return mModel.getUserData(account, key);
    }

    @Override
    public void setUserData(QihooAccount account, String key, String value, String packageName,
            IQihooAmResponse response) throws RemoteException {

        checkServiceStatus();
        enforceCallingPermission(
                packageName, Binder.getCallingUid(), 8, response);

        // check key
        if (TextUtils.isEmpty(key)) {
            if (null != response) {
                errorNotify(response, ErrorCode.ERR_TYPE_APP_ERROR, ErrorCode.ERR_CODE_INVALID_PARAMETER, null);

                return;

            } else {

                throw new IllegalArgumentException("key is null!");
            }
        }

        // check value
        if (null != value && value.length() > MAX_USER_DATA_LENGTH) {

            // Too-long values are dropped without an exception even when response is null, unlike
            // the empty-key case above.
            if (null != response) {
                errorNotify(response, ErrorCode.ERR_TYPE_APP_ERROR, ErrorCode.ERR_CODE_USER_DATA_TOO_LENGTH, null);
            }

            return;
        }

        mModel.setUserData(account, key, value);
    }

    // /////////////////////////////////////////////////////////////////////////
    // Internal
    // /////////////////////////////////////////////////////////////////////////

    private final void checkServiceStatus() {
        // mStopFile is resolved once in the constructor, but exists() is asked on every call, so
        // creating or deleting the file takes effect at once.
        final File flagFile = mStopFile;
        if ((null != flagFile) && flagFile.exists()) {
            throw new IllegalStateException("disabled service do nothing");
        }
    }

    private final boolean isValidCallingPackage(String packageName) {

        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        final int uid = Binder.getCallingUid();
        // A shared uid can map to several packages; any exact match counts. A null or empty list
        // means the caller is rejected.
        String packages[] = mPackageManager.getPackagesForUid(uid);
        if (null != packages && packages.length > 0) {

            for (int i = 0; i < packages.length; i++) {

                if (packageName.equals(packages[i])) {

                    return true;
                }
            }

            return false;

        } else {

            return false;
        }
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure, notifying response with
     * that check's code and throwing SecurityException; returning normally means the call may go
     * on. A mask combining the bits, such as 12, runs both the read and write checks.
     */
    private final void enforceCallingPermission(
            String packageName, int uid, int permissions, IQihooAmResponse response)
            throws RemoteException {

        // PACK can visit itself
        if (android.os.Process.myUid() == uid) {
            // Calls from this process's own uid skip every check, including the package-name
            // match.
            return;
        }

        if (!isValidCallingPackage(packageName)) {

            if (null != response) {
                errorNotify(response, 10002, 20008, null);
            }

            throw new SecurityException("Invalid package");
        }

        // PACK can visit itself
        if (mContext.getPackageName().equals(packageName)) {
            return;
        }

        // Permission check
        AppPermissionInfo permission = mPermissionMap.get(packageName);
        // No record means the package was neither loaded from the file nor stored through
        // authClient since then.
        if (null == permission) {

            if (null != response) {
                errorNotify(response, 10002, 20007, null);
            }

            throw new SecurityException("Need auth client");
        }

        if (permission.isInvalidPermission()) {

            if (null != response) {
                errorNotify(response, 10002, 20008, null);
            }

            throw new SecurityException("Permission Deny: Invalid client app");
        }

        if (!permission.hasClientPermission()) {

            if (null != response) {
                errorNotify(response, 10002, 20009, null);
            }

            throw new SecurityException("Permission Deny: Need client permission");
        }

        // Permission check: read (4)
        if ((permissions & 4) != 0
                && !permission.hasReadPermission()) {

            if (null != response) {
                errorNotify(response, 10002, 20010, null);
            }

            throw new SecurityException("Permission Deny: Need read permission");
        }

        // Permission check: write (8)
        if ((permissions & 8) != 0
                && !permission.hasWritePermission()) {

            if (null != response) {
                errorNotify(response, 10002, 20011, null);
            }

            throw new SecurityException("Permission Deny: Need write permission");
        }
    }

    /**
     * Swallows RemoteException so a dead client callback cannot stop the caller from throwing its
     * own exception or returning its result.
     */
    private final void errorNotify(
            IQihooAmResponse response, int errorType, int errorCode, String errorMsg) {
        try {
            response.onError(errorType, errorCode, errorMsg);
        } catch (RemoteException e) {
            // ignore
        }
    }

    /**
     * Runs on the looper of the thread that built this service. The auth work also mutates
     * mPermissionMap, which is a synchronized map shared with binder threads.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_AUTH_CLIENT_BY_SERVER: {
                    // msg.obj is the package name posted at the end of authClient.
                    String packageName = (String) msg.obj;
                    handleAuthClientByServer(packageName);
                }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Tied to one request entry; the answer is accepted only from the first result, and only when
     * its id equals the id sent in the request.
     */
    private class AuthClientListener implements CSAuth.IAuthListener {

        private CsAuthServer mAuthApp = null;

        public AuthClientListener(CsAuthServer app) {

            mAuthApp = app;
        }

        @Override
        public void onAuthSuccess(List<CsAuthResult> resultList) {

            // server error
            if (null == resultList || resultList.size() <= 0) {

                // A missing or empty list counts as a denial: an invalid record is stored and
                // saved to the file.
                handlePermissionDeny();

                return;
            }

            // Only the first result is read, since the request built in handleAuthClientByServer
            // holds a single entry.
            CsAuthResult authResult = resultList.get(0);
            // auth failed
            if (mAuthApp.id != authResult.id) {

                // A different id means the answer does not belong to this package, so the package
                // is stored as denied.
                handlePermissionDeny();

                return;
            }

            // Save permission data
            AppPermissionInfo perm = new AppPermissionInfo(
                    authResult.id, authResult.flags, authResult.values, authResult.body);
            // Replaces whatever authClient stored locally and is saved at once, so the result
            // survives a restart even without close.
            mPermissionMap.put(mAuthApp.pkg, perm);

            saveClientList(mContext, mPermissionMap);

        }

        /**
         * Leaves the current record unchanged when the request fails.
         */
        @Override
        public void onAuthFailed(int errorType, int errorCode, String errorMessage) {
        }

        private void handlePermissionDeny() {

            // Save permission data
            AppPermissionInfo perm = AppPermissionInfo.createInvalidPermission(mAuthApp.pkg);
            mPermissionMap.put(mAuthApp.pkg, perm);

            saveClientList(mContext, mPermissionMap);
        }

    }

    /**
     * Builds a one-entry request describing the package and hands it to CSAuth; AuthClientListener
     * handles the answer.
     */
    private final void handleAuthClientByServer(String packageName) {

        if (QihooTextUtils.isEmpty(packageName)) {
            return;
        }

        String FROM = QihooServiceController.getAuthKeyFrom();
        String SENDER = QihooServiceController.getAuthKeySignKey();
        String ENCODING_KEY = QihooServiceController.getAuthKeyCryptKey();

        // No request is sent unless all three keys from the controller are non-empty; otherwise
        // IllegalArgumentException is thrown.
        if (QihooTextUtils.isEmpty(FROM) || QihooTextUtils.isEmpty(SENDER)
                || QihooTextUtils.isEmpty(ENCODING_KEY)) {
            throw new IllegalArgumentException("Empty auth keys");
        }

        ClientAuthKey mAuthKey = new ClientAuthKey(FROM, SENDER, ENCODING_KEY);

        List<CsAuthServer> list = new ArrayList<CsAuthServer>();
        CsAuthServer jsonServer = new CsAuthServer();

        // Get server info
        String[] keys = CertUtils.getPublicKeys(mContext, packageName);

        // A package with no readable public key is stored as invalid in memory only; the file
        // catches up on the next save.
        if (keys == null || keys.length <= 0) {

            // Save permission data
            AppPermissionInfo perm = AppPermissionInfo.createInvalidPermission(packageName);
            mPermissionMap.put(packageName, perm);

            return;
        }

        // Only the first key is sent. The id is String.hashCode of the package name, e.g. 97 for a
        // package named "a", and onAuthSuccess compares it with the result's id.
        jsonServer.sig = keys[0];
        jsonServer.id = packageName.hashCode();
        jsonServer.pkg = packageName;
        try {
            // If the package is not found, ver stays unset and the request is still sent.
            PackageInfo packInfo = BinderUtils.getPackageInfo(mContext.getPackageManager(),
                    packageName, 0);
            jsonServer.ver = Integer.toString(packInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // IGNORE
        }

        list.add(jsonServer);
        CSAuth.IAuthListener listener = new AuthClientListener(jsonServer);
        CSAuth auth = new CSAuth(mContext, mAuthKey, listener);

        String jsonString = CsAuthServer.toJson(list);

        auth.authServer(jsonString);

    }

    // ////////////////////////////////////////////////////////////////////////
    // Data permission storage
    // ////////////////////////////////////////////////////////////////////////

    private static final class SSOClientInfo {
        /**
         * Flat copy of one AppPermissionInfo plus its package name, used only to move records to
         * and from the JSON file.
         */
        public int mId;

        public String pkg;

        public int mFlag;

        public int mValues;

        public String mBody;

        /**
         * Writes each field under a fixed key name that fromJsonObject reads back.
         */
        public JSONObject toJsonObject() {
            JSONObject jo = new JSONObject();

            try {
                jo.put("pkg", pkg);
                jo.put("id", mId);
                jo.put("flag", mFlag);
                jo.put("values", mValues);
                jo.put("body", mBody);

            } catch (JSONException ex) {
                /* ignore */
            }

            return jo;
        }

        /**
         * A missing key leaves its field at the default, 0 or null; a value of the wrong type
         * throws JSONException, which loadClientList catches.
         */
        public static SSOClientInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
            SSOClientInfo info = new SSOClientInfo();
            if (jsonObj.has("id")) {
                info.mId = jsonObj.getInt("id");
            }

            if (jsonObj.has("pkg")) {
                info.pkg = jsonObj.getString("pkg");
            }

            if (jsonObj.has("flag")) {
                info.mFlag = jsonObj.getInt("flag");
            }

            if (jsonObj.has("values")) {
                info.mValues = jsonObj.getInt("values");
            }

            if (jsonObj.has("body")) {
                info.mBody = jsonObj.getString("body");
            }

            return info;
        }
    }

    /**
     * Returns an empty map when the file does not exist; on an IO or JSON error, it returns the
     * entries parsed before the failure.
     */
    private final HashMap<String, AppPermissionInfo> loadClientList(Context context) {
        HashMap<String, AppPermissionInfo> map = new HashMap<String, AppPermissionInfo>();
        File file = new File(ServiceFileUtils.getPath(context) + "/"
                + "qihoo360_accounts_client_blacklist.dat");
        if (!file.exists()) {
            return map;
        }

        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);

            // Decodes with the platform default charset, matching the plain getBytes() used in
            // saveClientList.
            String str = new String(buffer);
            JSONArray ja = new JSONArray(str);
            for (int i = 0; i < ja.length(); i++) {
                JSONObject jo = ja.getJSONObject(i);
                SSOClientInfo info = SSOClientInfo.fromJsonObject(jo);
                AppPermissionInfo perm = new AppPermissionInfo(
                        info.mId, info.mFlag, info.mValues, info.mBody);

                // Entries are keyed by the stored pkg; a later entry with the same name overwrites
                // an earlier one.
                map.put(info.pkg, perm);
            }

        } catch (IOException ex) {

            // IGNORE

        } catch (JSONException ex) {

            // IGNORE

        } finally {
            IoStreamUtils.closeSilently(in);
        }

        return map;
    }

    /**
     * Rewrites the whole file from the current map, so entries removed from the map disappear from
     * disk.
     */
    private final void saveClientList(Context context, Map<String, AppPermissionInfo> map) {
        List<SSOClientInfo> clientList = new ArrayList<SSOClientInfo>();
        // Iterating a synchronized map is not covered by its own per-call locking, so entries are
        // copied under the map's lock; JSON building and the file write happen after it is
        // released.
        synchronized (map) {
            Set<String> keySet = map.keySet();
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                AppPermissionInfo perm = map.get(key);

                SSOClientInfo info = new SSOClientInfo();
                info.pkg = key;
                info.mId = perm.getId();
                info.mFlag = perm.getFlag();
                info.mValues = perm.getValues();
                info.mBody = perm.getBody();

                clientList.add(info);
            }
        }

        JSONArray ja = new JSONArray();
        for (SSOClientInfo ci : clientList) {
            JSONObject jo = ci.toJsonObject();
            ja.put(jo);
        }

        File file = new File(ServiceFileUtils.getPath(context) + "/"
                + "qihoo360_accounts_client_blacklist.dat");
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates the existing file before writing; IO errors are ignored
            // and leave whatever was written.
            out = new FileOutputStream(file);
            out.write(ja.toString().getBytes());
            out.flush();

        } catch (IOException ex) {

            // IGNORE

        } finally {
            IoStreamUtils.closeSilently(out);
        }
    }

}
