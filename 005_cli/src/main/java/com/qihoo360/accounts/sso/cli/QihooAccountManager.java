/*
 * Connects an app to an account service chosen among installed packages, and wraps that service's
 * synchronous account calls. The constructor loads a stored blacklist and, because isAuthServer
 * returns true, posts MSG_AUTH_SERVER to a handler on the main looper. auth() verifies candidate
 * packages in a background task and sends them to CSAuth, whose answer becomes the next stored
 * blacklist; it then requests a bind. bind() connects to the candidate with the earliest recorded
 * time, or else to this package's own AccountService. After connecting, the service must accept
 * this client before the listener hears onServiceConnected on the caller's looper. getAccounts
 * also removes duplicates and starts a token refresh per account that may update or remove it.
 */
package com.qihoo360.accounts.sso.cli;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo360.accounts.IQihooAccountManager;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.CSAuth;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.CsAuthResult;
import com.qihoo360.accounts.api.auth.p.model.CsAuthServer;
import com.qihoo360.accounts.base.common.Constant;
import com.qihoo360.accounts.base.common.ErrorCode;
import com.qihoo360.accounts.base.utils.CertUtils;
import com.qihoo360.accounts.base.utils.QihooTextUtils;
import com.qihoo360.accounts.sso.cli.impl.CsStore;
import com.qihoo360.accounts.sso.cli.impl.QihooServiceDescription;
import com.qihoo360.accounts.sso.cli.impl.QihooServicesCache;
import com.qihoo360.accounts.sso.cli.impl.RegisteredServicesCache.ServiceInfo;
import com.qihoo360.accounts.sso.cli.impl.SSOServerInfo;
import com.qihoo360.accounts.sso.extra.AppPermissionInfo;
import com.qihoo360.accounts.sso.extra.SignatureParser;
import com.qihoo360.accounts.sso.svc.QihooServiceController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the main SDK class of QihooAccount, any application
 * that wants to access user's account, needs to instantiate
 * an QihooAccountManager class inside.
 */
public class QihooAccountManager {

    private static final String TAG = "ACCOUNT.QihooAccountManager";

    /**
     * Called only from CallbackHandler, so every listener callback runs on the looper passed to
     * the constructor, not on the main looper.
     */
    private final IQihooAmListener mListener;
    private final Context mContext;
    /**
     * Built from the from, signKey and cryptKey constructor arguments and handed to CSAuth and to
     * every RefreshUser this class creates.
     */
    private final ClientAuthKey mAuthKey;
    private final QihooServicesCache mServicesCache;
    private final QihooAmMonitor mAmMonitor;
    /**
     * Keyed by package name and filled only once, from CsStore in the constructor; doAuth leaves
     * these packages out of mAvailableServices. onAuthSuccess saves a new list through CsStore but
     * does not touch this map, so the new list is seen only when a later loadBlackList call reads
     * it.
     */
    private final Map<String, SSOServerInfo> mBlackListMap = new HashMap<String, SSOServerInfo>();

    /**
     * Null until handleConnected sets it, and cleared again by unbind; each public account method
     * tests it and returns false, null or nothing when it is null.
     */
    private IQihooAccountManager mService;
    /**
     * Set only after bindService returns true. It stops a second bind and makes unbind a no-op,
     * and the account monitor ignores changes while it is false.
     */
    private boolean mBinded;
    /**
     * Written by close on the caller's thread and read by bind on the main looper; once true, bind
     * returns at once, so no later bind request opens a connection.
     */
    private volatile boolean mClosed;
    /**
     * Rebuilt by doAuth on the background thread and read afterwards in onPostExecute and in
     * onAuthSuccess. Each key is the package name's hashCode, which is also the id sent to CSAuth
     * and matched against CsAuthResult.id.
     */
    private HashMap<Integer, ServiceInfo<QihooServiceDescription>> mServiceInfoMap;
    /**
     * Holds only services that passed signature and permission checks and are not blacklisted. It
     * is volatile because doAuth writes it on a background thread while lookupMasterService reads
     * it on the main looper; it stays null until doAuth finishes.
     */
    private volatile List<ServiceInfo<QihooServiceDescription>> mAvailableServices;

    /**
     * {@hide}
     * @param context
     */
    public static final void notifyAddAccountFail(Context context,
        long id) {
        // Receivers registered for this action read the id from the request_sn extra.
        Intent intent = new Intent(
            "com.qihoo360.accounts.action.OPERATION_CANCELED");
        intent.putExtra("request_sn", id);
        context.sendBroadcast(intent);
    }

    /**
     * Construct a new QihooAccountManager.
     *
     * @param context
     *            context object.
     * @param listener
     *            the listener, cannot be null. See {@link IQihooAmListener}
     * @param callbackLooper
     *            The looper on which the listener is called back.
     * @param from pre-allocated FROM string, cannot be null.
     * @param signKey used to sign the parameters.
     * @param cryptKey used to encrypt the response.
     */
    public QihooAccountManager(final Context context,
            final IQihooAmListener listener, final Looper callbackLooper,
            final String from, final String signKey, final String cryptKey) {


        // Keeping the application context means the manager never holds an activity; binding,
        // unbinding and package lookups all go through it.
        mContext = context.getApplicationContext();
        context.getApplicationContext();
        mListener = listener;
        mAuthKey = new ClientAuthKey(from, signKey, cryptKey);
        mServicesCache = new QihooServicesCache(mContext);
        // mAmMonListener is a field initialiser, and those run before the constructor body, so the
        // monitor receives a listener that is already built; mConnection and mAuthListener are
        // ready in the same way.
        mAmMonitor = new QihooAmMonitor(mContext, mAmMonListener);

        // One intent is reused for every bind; bind() sets its component again each time, and the
        // sdk_version extra goes with every bind request.
        mBindIntent = new Intent("com.qihoo360.accounts.action.START_SERVICE");
        mBindIntent.putExtra(
                "sdk_version",
                Constant.SDK_VERSION);

        // The callback handler runs the app's listener on the caller's looper, while the logic
        // handler runs bind, connect and auth steps one at a time on the main looper.
        mCallbackHandler = new CallbackHandler(callbackLooper);
        mLogicHandler = new LocalHandler(mContext.getMainLooper());
        // isAuthServer returns true, so the constructor always posts MSG_AUTH_SERVER, and binding
        // starts only when auth() later posts MSG_REQ_BIND.
        final boolean authServer = isAuthServer();
        // The blacklist is filled here, before the auth message can run, so doAuth already sees it
        // when it filters services.
        CsStore.loadBlackList(mContext, mBlackListMap);
        if (authServer) {
            mLogicHandler.obtainMessage(MSG_AUTH_SERVER).sendToTarget();
        }
        else {
            mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
        }
    }

    /**
     * Reconnect the Qihoo Accounts Manage Service. You don't need to call this
     * function before operating the service. The SDK will do this
     * automatically. If you find the SDK is unable to reconnect to the server,
     * you can call this method to try again.
     */
    public final void reconnect() {
        // Dropping queued requests keeps a single bind pending. bind() still returns early while
        // bound or closed, so this only reconnects after unbind has run, for example after a
        // disconnect.
        mLogicHandler.removeMessages(MSG_REQ_BIND);
        mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
    }

    /**
     * close the service, once you call close, you are unable to call any
     * function in the SDK.
     */
    public final void close() {
        // Unbinding first clears mService, so later calls see null and return false or null
        // instead of using the closed connection. A bind still queued then does nothing.
        mClosed = true;
        unbind();
        // Monitor and services cache are closed after unbinding, once no connection can deliver
        // more work.
        mAmMonitor.close();
        mServicesCache.close();
    }

    /**
     * retrieve account list, this function is synchronous.
     *
     * @return all the accounts belongs to user
     */
    public QihooAccount[] getAccounts() {
        // Passing true also starts an asynchronous token refresh for each returned account.
        return getAccounts(true);
    }

    /**
     * filter out accounts holding the default account value
     *
     * @param inputAccounts
     * @return
     */
    public static QihooAccount[] filter360UDefault(
            final QihooAccount[] inputAccounts) {
        // Null and empty arrays come back as the same reference.
        if (inputAccounts == null || inputAccounts.length <= 0) {
            return inputAccounts;
        }
        else {
            final ArrayList<QihooAccount> resArrayList = new ArrayList<QihooAccount>();
            for (final QihooAccount qihooAccount : inputAccounts) {
                // For example, three accounts where only the second holds the default value give a
                // new array of two, in the original order.
                if (!qihooAccount.accountValueIsDefault()) {
                    resArrayList.add(qihooAccount);
                }
            }
            return resArrayList.toArray(new QihooAccount[resArrayList.size()]);
        }
    }

    /**
     * Attach the account to current client, this function is synchronous.<br />
     * The account must be obtain by {@link #getAccounts()} then be be added into host service app.<br/>
     * for attaching to another package, please see {@link #attachAccount(QihooAccount,String)}.
     *
     * @param account
     *            to attach
     * @return true on success, false otherwise
     * @throws IllegalArgumentException
     *             if account is null
     */
    public boolean attachAccount(final QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        // The static host callback hears about the account before the connection check, so the
        // host gets it even when no service is bound.
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.addAccount(mContext,
                    account);
        }
        // Without a connection the host callback has been notified, but the result is still false.
        if (mService == null) {
            return false;
        }
        try {
            return mService.attachAccount(account, mContext.getPackageName(),
                    null);
        } catch (final RemoteException e) {
            // This should not happen, if we can get here.
            throw new RuntimeException(e);
        }
    }

    /**
     * This method should call by QihooAccount SDK host application.<br/>
     *
     * @param account
     *            to attach
     * @param packageName
     *            host app package
     * @return true on success, false otherwise
     * @throws IllegalArgumentException
     *             if account is null or packageName is empty
     */
    public boolean attachAccount(final QihooAccount account,
            final String packageName) {
        // Unlike the one-argument overload, this one does not notify the host callback and
        // attaches on behalf of the given package.
        if (account == null || TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException(
                    "account is null or packageName is empty");
        }
        if (mService == null) {
            return false;
        }
        try {
            return mService.attachAccount(account, packageName, null);
        } catch (final RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * detach the account from current client.
     *
     * @param account
     *            to detach
     * @return true on success, false otherwise
     * @throws IllegalArgumentException if account is null
     */
    public boolean detachAccount(final QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        // As in attachAccount, the host callback is told first, whether or not the service is
        // connected.
        if (QihooServiceController.sServiceHostCallback != null) {
            QihooServiceController.sServiceHostCallback.removeAccount(mContext,
                    account);
        }
        if (mService == null) {
            return false;
        }
        try {
            return mService.detachAccount(account, mContext.getPackageName(),
                    null);
        } catch (final RemoteException e) {
            // This should not happen, if we can get here.
            throw new RuntimeException(e);
        }
    }

    /**
     * remove the account
     *
     * @param account to remove
     * @throws IllegalArgumentException if account is null
     */
    public final void removeAccount(final QihooAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        // Nothing is done and nothing is reported when no service is connected.
        if (mService == null) {
            return;
        }
        try {
            mService.removeAccount(account, mContext.getPackageName(), null);
        } catch (final RemoteException e) {
            // This should not happen, if we can get here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Get user data associated with the specified key.
     *
     * @param account
     *            to pick up user data
     * @param key to lookup data
     * @return the associated value of the specified key
     */
    public String getUserData(final QihooAccount account, final String key) {
        // A null result can mean no connection as well as no value stored under the key.
        if (mService == null) {
            return null;
        }
        try {
            return mService.getUserData(account, key,
                    mContext.getPackageName(), null);
        } catch (final RemoteException e) {
            // This should not happen, if we can get here.
            throw new RuntimeException(e);
        }
    }

    /**
     * Set value for the key, in order to persist data much easier between same
     * accounts.
     *
     * @param account
     *            to set user data
     * @param key to set value
     * @param value associated to the key
     */
    public void setUserData(final QihooAccount account, final String key,
            final String value) {
        if (mService == null) {
            return;
        }
        try {
            mService.setUserData(account, key, value,
                    mContext.getPackageName(), null);
        } catch (final RemoteException e) {
            // This should not happen, if we can get here.
            throw new RuntimeException(e);
        }
    }

    /**
     * refreshAccount is false for the monitor listener's lookups, so account-change handling does
     * not start new token refreshes.
     */
    private QihooAccount[] getAccounts(final boolean refreshAccount) {
        if (mService == null) {
            return null;
        }

        try {
            // Duplicates are removed before any refresh, so each account name gets at most one
            // refresh.
            final QihooAccount[] qAccounts = getUniqueAccounts(mService
                    .getAccounts(mContext.getPackageName(), null));
            if (refreshAccount) {
                checkQTVaild(qAccounts);
            }
            return qAccounts;
        } catch (final RemoteException e) {
            // This should not happen, if we can get here.
            throw new RuntimeException(e);
        }

    }

    /**
     * Keeps the last entry for each mAccount and removes earlier ones from the service with a
     * remote call. For [a, b, a2] where a and a2 share mAccount: i=0 finds a match at j=2, so a is
     * removed and dropped; i=1 reaches j=3 with no match and keeps b; i=2 keeps a2. Result: [b,
     * a2]. A RemoteException in removeAccount escapes as a RuntimeException.
     */
    private QihooAccount[] getUniqueAccounts(QihooAccount[] accs) {
        if (accs == null || accs.length <= 0) {
            return accs;
        }
        else {
            final ArrayList<QihooAccount> resArrayList = new ArrayList<QihooAccount>();
            for (int i = 0; i < accs.length; i++) {
                for (int j = i + 1; j <= accs.length; j++) {
                    if (j > accs.length - 1) {
                        resArrayList.add(accs[i]);
                        break;
                    }
                    else {
                        if (accs[j].mAccount.equals(accs[i].mAccount)) {// a later
                                                                        // duplicate
                                                                        // exists,
                                                                        // drop
                                                                        // this
                                                                        // one
                            removeAccount(accs[i]);
                            break;
                        }
                    }
                }
            }
            return resArrayList.toArray(new QihooAccount[resArrayList.size()]);
        }
    }

    /**
     * Returns true, so the constructor takes the auth path and lookupMasterService reads
     * mAvailableServices rather than the full cache.
     */
    private static boolean isAuthServer() {
        return true;
    }

    // always returns true
    private static boolean isAuthClient() {
        return true;
    }

    private final void auth() {
        // Every service found by the cache is a candidate before verification.
        final List<ServiceInfo<QihooServiceDescription>> infos = mServicesCache.getAllServices();
        // With no candidates, binding starts at once; mAvailableServices is still null, so bind
        // falls back to this package's own service.
        if (infos == null || infos.size() <= 0) {
            mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
        }
        else {
            // Signature checks run off the main thread; onPostExecute runs after doInBackground,
            // so MSG_REQ_BIND is only posted once mAvailableServices is set.
            final SafeAsyncTask<Void, Void, Void> doAuthTask = new SafeAsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    doAuth(infos);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // doAuth always assigns a new map before its loop, so it is not null here; an
                    // empty map means no candidate passed and nothing is sent.
                    if (mServiceInfoMap.size() > 0) {
                        // The server answer arrives later through mAuthListener; the bind below
                        // does not wait for it, so this round's verdict only changes the stored
                        // blacklist.
                        final CSAuth auth = new CSAuth(mContext, mAuthKey,
                                mAuthListener);
                        final String jsonString = generateJsonString(mServiceInfoMap);
                        auth.authServer(jsonString);
                    }
                    mLogicHandler.obtainMessage(MSG_REQ_BIND).sendToTarget();
                }
            };
            doAuthTask.execute();
        }
    }

    private final void doAuth(
            List<ServiceInfo<QihooServiceDescription>> infos) {
        final List<ServiceInfo<QihooServiceDescription>> available = new ArrayList<ServiceInfo<QihooServiceDescription>>();
        // A new map replaces the one from any earlier run.
        mServiceInfoMap = new HashMap<Integer, ServiceInfo<QihooServiceDescription>>();
        for (int i = 0; i < infos.size(); i++) {
            final ServiceInfo<QihooServiceDescription> serverInfo = infos
                    .get(i);
            final String packageName = serverInfo.componentName
                    .getPackageName();
            final SignatureParser parser = new SignatureParser(packageName);
            final boolean verified = parser.verify(mContext);
            // A package enters the map only with a verified signature and a server permission
            // flag. The blacklist affects only binding, so blacklisted packages are still sent to
            // the server and checked again.
            if (verified && parser.getAppPermissionInfo().hasServerPermission()) {
                mServiceInfoMap.put(packageName.hashCode(), serverInfo);
                if (!mBlackListMap.containsKey(packageName)) {
                    available.add(serverInfo);
                }
            }
        }
        // Published once after the loop, so a reader on the main looper never sees a half-built
        // list.
        mAvailableServices = available;
    }

    private final void bind() {

        // A queued bind after close, or a repeated request while bound, ends here.
        if (mBinded || mClosed) {
            return;
        }

        ComponentName cn = null;
        if (cn == null) {
            // lookupMasterService returns null when no candidate list exists or when it is empty.
            cn = lookupMasterService();
        }
        // Used when no verified, non-blacklisted service is available.
        if (cn == null) {
            // Fall back to the service in this package
            cn = new ComponentName(mContext.getPackageName(),
                    "com.qihoo360.accounts.sso.svc.AccountService");
        }
        mBindIntent.setComponent(cn);
        boolean rc = false;
        // An exception from bindService counts the same as a false return.
        try {
            rc = mContext.bindService(mBindIntent, mConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (final Exception e) {
            rc = false;
        }

        // mBinded stays false after a failure, so reconnect can try again; the listener gets
        // ERR_CODE_BIND_SERVICE_FAIL on its own looper.
        if (!rc) {
            mCallbackHandler
                    .obtainMessage(UI_MSG_ERROR, ErrorCode.ERR_CODE_BIND_SERVICE_FAIL,
                            0).sendToTarget();
            return;
        }

        mBinded = true;
    }

    /**
     * Does nothing unless a bind succeeded; it clears mService before unbinding, so calls made
     * during shutdown see no service.
     */
    private final void unbind() {
        if (!mBinded) {
            return;
        }
        mService = null;
        mBinded = false;
        try {
            // Android's unbindService throws IllegalArgumentException for a connection that is not
            // registered; any such exception is ignored.
            mContext.unbindService(mConnection);
        } catch (final Exception e) {
            // Nothing to do
        }
    }

    private final void handleReqBind() {
        try {
            // Exceptions are caught so that a failed bind cannot take down the main looper's
            // message loop.
            bind();
        } catch (final Exception e) {
            // Nothing to do
        }
    }

    private final void handleConnected(IBinder binder) {

        try {
            // Generated AIDL asInterface returns null for a null binder, which the check below
            // reports as ERR_CODE_ATTACH_BINDER_FAIL.
            mService = IQihooAccountManager.Stub.asInterface(binder);
        } catch (final Throwable e) {

        }

        if (mService == null) {
            mCallbackHandler
                    .obtainMessage(UI_MSG_ERROR, ErrorCode.ERR_CODE_ATTACH_BINDER_FAIL,
                            0).sendToTarget();
        }
        else {
            // isAuthClient returns true, so connection always goes through authClient, and
            // UI_MSG_CONNECTED is only sent once the service answers with success.
            final boolean authClient = isAuthClient();
            if (authClient) {
                mLogicHandler.obtainMessage(MSG_AUTH_CLIENT).sendToTarget();
            }
            else {
                mCallbackHandler.obtainMessage(UI_MSG_CONNECTED).sendToTarget();
            }
        }
    }

    private final void handleDisconnected() {
        // mBinded is false after this, so a later reconnect can bind again.
        unbind();
        mCallbackHandler.obtainMessage(UI_MSG_DISCONNECTED).sendToTarget();
    }

    private final void handleAuthClient() {
        // The service may have disconnected between posting MSG_AUTH_CLIENT and handling it.
        if (mService == null) {
            return;
        }
        try {
            final String packageName = mContext.getApplicationInfo().packageName;
            // The answer comes back through mAuthClientListener, which posts success or error to
            // the logic handler.
            mService.authClient(packageName, mAuthClientListener);
        } catch (final RemoteException e) {
            // A failed remote call is reported to the listener with code 20022.
            mCallbackHandler
                    .obtainMessage(UI_MSG_ERROR,
                            20022, 0)
                    .sendToTarget();
        }
    }

    private final void handleAuthClientSuccess() {
        mCallbackHandler.obtainMessage(UI_MSG_CONNECTED).sendToTarget();
    }

    /**
     * A refusal from the service reaches the listener as code 20013.
     */
    private final void handleAuthClientFailed() {
        mCallbackHandler
                .obtainMessage(UI_MSG_ERROR,
                        20013, 0)
                .sendToTarget();
    }

    /**
     * Picks the service with the earliest nonzero install time, then the earliest create time,
     * then the earliest modify time; a zero time never beats a nonzero one.
     */
    private final ComponentName lookupMasterService() {

        List<ServiceInfo<QihooServiceDescription>> infos = null;

        final boolean authServer = isAuthServer();
        if (authServer) {
            // Null until doAuth has finished, which makes this method return null.
            infos = mAvailableServices;
        }
        else {
            infos = mServicesCache.getAllServices();
        }
        if (infos == null) {
            return null;
        }

        if (infos.size() == 0) {
            return null;
        }

        ServiceInfo<QihooServiceDescription> firstInstall = null;
        ServiceInfo<QihooServiceDescription> firstCreate = null;
        ServiceInfo<QihooServiceDescription> firstModify = null;

        // The three times are tracked separately in one pass, each starting from the first entry.
        for (final ServiceInfo<QihooServiceDescription> info : infos) {
            if (firstInstall == null) {
                firstInstall = info;
            }
            else {
                // Install times 0, 200 and 100 in that order: the first entry starts as best, 200
                // replaces it because the current value is 0, then 100 replaces 200, so the 100
                // entry wins.
                if (info.type.firstInstallTime != 0
                        && (info.type.firstInstallTime < firstInstall.type.firstInstallTime || firstInstall.type.firstInstallTime == 0)) {
                    firstInstall = info;
                }
            }
            if (firstCreate == null) {
                firstCreate = info;
            }
            else {
                if (info.type.firstCreateTime != 0
                        && (info.type.firstCreateTime < firstCreate.type.firstCreateTime || firstCreate.type.firstCreateTime == 0)) {
                    firstCreate = info;
                }
            }
            if (firstModify == null) {
                firstModify = info;
            }
            else {
                if (info.type.firstModifyTime != 0
                        && (info.type.firstModifyTime < firstModify.type.firstModifyTime || firstModify.type.firstModifyTime == 0)) {
                    firstModify = info;
                }
            }
        }

        // A zero here means every install time is zero, because any nonzero one would have
        // replaced it; the same holds for create time. If modify times are also all zero, the
        // first entry is returned.
        if (firstInstall.type.firstInstallTime != 0) {
            return firstInstall.componentName;
        }
        else {
            if (firstCreate.type.firstCreateTime != 0) {
                return firstCreate.componentName;
            }
            else {
                return firstModify.componentName;
            }
        }
    }

    /**
     * UI_MSG codes go to CallbackHandler and MSG codes to LocalHandler; the handlers are separate,
     * so both sets can use the value 1.
     */
    private static final int UI_MSG_CONNECTED = 1;

    private static final int UI_MSG_DISCONNECTED = 2;

    private static final int UI_MSG_ERROR = 3;

    private static final int MSG_REQ_BIND = 1;

    private static final int MSG_CONNECTED = 11;

    private static final int MSG_DISCONNECTED = 12;

    private static final int MSG_AUTH_SERVER = 21;

    private static final int MSG_AUTH_CLIENT = 22;

    private static final int MSG_AUTH_CLIENT_ERROR = 23;

    private static final int MSG_AUTH_CLIENT_SUCCESS = 24;

    /**
     * Runs on the main looper and serializes every state change of the connection.
     */
    private final LocalHandler mLogicHandler;
    // For Application
    private final CallbackHandler mCallbackHandler;

    /**
     * Its component is set again on each bind, so the target can change between reconnects.
     */
    private final Intent mBindIntent;
    /**
     * Passes service-side account changes to the static host callback; it ignores them unless
     * bound and a host callback is registered.
     */
    private final IQihooAmMonitorListener mAmMonListener = new IQihooAmMonitorListener() {
        @Override
        public void onAccountsChanged(int reason,
                int accountHashCode) {
            if (!mBinded)
                return;
            if (QihooServiceController.sServiceHostCallback == null)
                return;

            // Every exception is swallowed here, including a RuntimeException from getAccounts,
            // because no caller is waiting for a result.
            try {
                if (reason == Constant.REASON_ACCOUNTS_UPDATE_ADDED) {
                    // The account is matched by hashCode among the current accounts, without a
                    // refresh; if none matches, addAccount receives null.
                    QihooAccount addedAccount = getSpecifyAccount(accountHashCode);
                    QihooServiceController.sServiceHostCallback.addAccount(
                            mContext, addedAccount);
                } else if (reason == Constant.REASON_ACCOUNTS_UPDATE_REMOVED) {
                    QihooAccount removedAccount = getSpecifyAccount(accountHashCode);
                    // A removed account is usually absent from the current list, so the host's
                    // saved list is rebuilt from the service's list.
                    if (removedAccount == null) {
                        updateAllAccounts();
                    }
                    else {
                        QihooServiceController.sServiceHostCallback
                            .removeAccount(mContext, removedAccount);
                    }
                } else if (reason == Constant.REASON_ACCOUNTS_UPDATE_UPDATED) {
                    // An updated account is passed to addAccount, the same call used for added
                    // ones.
                    QihooAccount updatedAccount = getSpecifyAccount(accountHashCode);
                    QihooServiceController.sServiceHostCallback.addAccount(
                            mContext, updatedAccount);
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onOperationCanceled(long requestSn) {
        }

        // Returns the first current account whose hashCode equals the given value, or null when
        // none matches or no service is connected.
        private QihooAccount getSpecifyAccount(int specifyAccountHashcode) {
            final QihooAccount[] accounts = getAccounts(false);
            if (accounts == null)
                return null;
            for (int i = 0; i < accounts.length; i++) {
                if (accounts[i].hashCode() == specifyAccountHashcode) {
                    return accounts[i];
                }
            }
            return null;
        }

        // Clears every account the host has saved, then adds every account the service now
        // reports, so the host ends with exactly the service's list.
        private void updateAllAccounts() {
            if (QihooServiceController.sServiceHostCallback == null)
                return;
            final QihooAccount[] savedAccounts = QihooServiceController.sServiceHostCallback.getSavedAccounts(mContext);
            if (savedAccounts != null && savedAccounts.length > 0) {
                for(int i=0;i<savedAccounts.length;i++){
                    QihooServiceController.sServiceHostCallback.removeAccount(mContext, savedAccounts[i]);
                }
            }
            // false means this rebuild starts no token refresh.
            final QihooAccount[] accounts = getAccounts(false);
            if (accounts != null && accounts.length > 0) {
                for(int i=0;i<accounts.length;i++){
                    QihooServiceController.sServiceHostCallback.addAccount(mContext, accounts[i]);
                }
            }
        }

    };

    // For Service
    private final CSAuth.IAuthListener mAuthListener = new CSAuth.IAuthListener() {

        @Override
        public void onAuthSuccess(List<CsAuthResult> resultList) {
            // A null list changes nothing, so the stored blacklist is kept.
            if (resultList == null) {
                return;
            }

            // Every mapped service with no matching result, or without the server flag in its
            // result, is blacklisted and saved; this instance only uses the saved list after the
            // next load.
            final ArrayList<ServiceInfo<QihooServiceDescription>> blackList = generateBlackList(mServiceInfoMap, resultList);
            CsStore.saveBlackList(mContext, blackList);
        }


        // Nothing is saved on failure, so the stored blacklist stays as it was.
        @Override
        public void onAuthFailed(int error, int statusCode, String failInfo) {
        }
    };

    // For Client
    private final QihooAmResponse mAuthClientListener = new QihooAmResponse() {
        // Both callbacks only post to the logic handler, so the outcome is handled on the main
        // looper whatever thread calls them.
        @Override
        public void onError(int errorType, int errorCode, String errorMessage)
                throws RemoteException {
            mLogicHandler.obtainMessage(MSG_AUTH_CLIENT_ERROR).sendToTarget();
        }

        @Override
        public void onResult(Bundle result) throws RemoteException {
            mLogicHandler.obtainMessage(MSG_AUTH_CLIENT_SUCCESS).sendToTarget();
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name,
                final IBinder service) {
            // setting up the service takes some time, so we do it in a
            // handler.
            mLogicHandler.obtainMessage(MSG_CONNECTED, service).sendToTarget();

        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Disconnection is handled on the main looper, which unbinds and then notifies the
            // listener.
            mLogicHandler.obtainMessage(MSG_DISCONNECTED).sendToTarget();
        }
    };

    /**
     * Routes each logic message to its handler method; all of them run in order on the main
     * looper.
     */
    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {

        LocalHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case MSG_REQ_BIND:
                handleReqBind();
                break;
            case MSG_CONNECTED:
                // The binder travels in obj from onServiceConnected.
                final IBinder binder = (IBinder) msg.obj;
                handleConnected(binder);
                break;
            case MSG_DISCONNECTED:
                handleDisconnected();
                break;
            case MSG_AUTH_SERVER:
                auth();
                break;
            case MSG_AUTH_CLIENT:
                handleAuthClient();
                break;
            case MSG_AUTH_CLIENT_ERROR:
                handleAuthClientFailed();
                break;
            case MSG_AUTH_CLIENT_SUCCESS:
                handleAuthClientSuccess();
                break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * The only place mListener is called; for errors, arg1 carries the error code.
     */
    @SuppressLint("HandlerLeak")
    private class CallbackHandler extends Handler {

        CallbackHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case UI_MSG_CONNECTED:
                mListener.onServiceConnected();
                break;
            case UI_MSG_DISCONNECTED:
                mListener.onServiceDisconnected();
                break;
            case UI_MSG_ERROR:
                mListener.onServiceError(msg.arg1);
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Builds one entry per mapped service, with id, package, version and the first public key. A
     * package without public keys is skipped; checkServerValid then blacklists it unless the
     * server still returns a result with its id.
     */
    private String generateJsonString(
            HashMap<Integer, ServiceInfo<QihooServiceDescription>> map) {
        final Set<Integer> keySet = map.keySet();
        final Iterator<Integer> keyInterator = keySet.iterator();
        final List<CsAuthServer> list = new ArrayList<CsAuthServer>();
        CsAuthServer jsonServer = null;
        while (keyInterator.hasNext()) {
            final int id = keyInterator.next();
            final ServiceInfo<QihooServiceDescription> serverInfo = map
                    .get(id);
            jsonServer = new CsAuthServer();
            final String[] publicKeys = CertUtils.getPublicKeys(mContext,
                    serverInfo.type.packageName);
            if (publicKeys == null || publicKeys.length <= 0)
                continue;
            // Only the first public key is sent.
            jsonServer.sig = publicKeys[0];
            // id is the map key, which doAuth made from the package name's hashCode; ver is
            // svcVersion as a decimal string.
            jsonServer.id = id;
            jsonServer.pkg = serverInfo.type.packageName;
            jsonServer.ver = Integer.toString(serverInfo.type.svcVersion);
            list.add(jsonServer);
        }

        final String jsonString = CsAuthServer.toJson(list);
        return jsonString;
    }

    /**
     * Returns the mapped services that checkServerValid rejects; an empty result list rejects them
     * all.
     */
    private ArrayList<ServiceInfo<QihooServiceDescription>> generateBlackList(
            HashMap<Integer, ServiceInfo<QihooServiceDescription>> map,
            List<CsAuthResult> resultList) {
        ArrayList<ServiceInfo<QihooServiceDescription>> blackList = new ArrayList<ServiceInfo<QihooServiceDescription>>();
        final Set<Integer> keySet = map.keySet();
        final Iterator<Integer> keyInterator = keySet.iterator();

        while (keyInterator.hasNext()) {
            final int id = keyInterator.next();
            final ServiceInfo<QihooServiceDescription> serverInfo = map
                    .get(id);
            final boolean valid = checkServerValid(serverInfo, resultList);
            if (!valid) {
                blackList.add(serverInfo);
            }
        }
        return blackList;
    }

    private boolean checkServerValid(
            ServiceInfo<QihooServiceDescription> serverInfo,
            List<CsAuthResult> resultList) {
        // The id is the hashCode of the package name, as sent in the JSON; the first result with
        // this id decides, and no match means invalid.
        final int appId = serverInfo.type.packageName.hashCode();
        for (int i = 0; i < resultList.size(); i++) {
            final CsAuthResult result = resultList.get(i);
            if (appId != result.id) {
                continue;
            }
            else {
                return AppPermissionInfo.hasServerPermission(result.flags);
            }
        }
        return false;
    }

    /**
     * Replaced on each loop pass, so the field only refers to the last refresh started; each
     * refresh has its own listener bound to its account.
     */
    private RefreshUser mRefreshUser;

    /**
     * Starts one refresh per account, with callbacks on the main looper; it returns before any of
     * them complete.
     */
    private final void checkQTVaild(QihooAccount[] accounts) {
        if (accounts == null || accounts.length <= 0)
            return;
        else {
            for (int i = 0; i < accounts.length; i++) {
                mRefreshUser = new RefreshUser(mContext, mAuthKey,
                        mContext.getMainLooper(), new RefreshListener(
                                accounts[i]));
                // The refresh gets the account name and its mQ and mT values.
                mRefreshUser.refresh(accounts[i].mAccount, accounts[i].mQ,
                        accounts[i].mT, null, null);
            }
        }
    }

    /**
     * Tied to one account: success may write an updated copy back to the service, and onInvalidQT
     * removes the account.
     */
    private class RefreshListener implements IRefreshListener {
        private QihooAccount account;

        private final void handleRefreshSuccess(final UserTokenInfo info) {
            if (info != null) {
                // The old secure mobile is kept when the response has none, so the rebuilt account
                // does not lose it.
                if (QihooTextUtils
                    .isEmpty(info.mSecPhoneNumber)) {
                    info.mSecPhoneNumber = account
                        .getSecMobile();
                }
                // Changes info.u before toQihooAccount builds the account the compare sees.
                refreshLoginName(info);
                final QihooAccount acc = info.toQihooAccount();
                // The service is only written to when the compare says an update is needed. Remote
                // failures are swallowed, because this runs on a callback with no caller to report
                // to. An account this app does not hold is let go in the service alone, so the
                // host callback keeps the updated copy.
                if (account.compareIfNeedUpdate(acc)) {
                    try{
                        attachAccount(acc);
                        if (!account.mOwned && mService != null)
                            mService.detachAccount(acc, mContext.getPackageName(), null);
                    }
                    catch(Exception e){
                        
                    }
                }
            }
        }

        // login types: 2 = e-mail, 1 = mobile, 3 = user name
        private void refreshLoginName(final UserTokenInfo info) {
            // At most one branch applies, and info.u changes only when the server value differs
            // and is not empty. Example: e-mail login stored as "a@x" with mLoginEmail "b@x" gives
            // u = "b@x"; an empty mLoginEmail leaves u unchanged but still returns.
            if (account.getLoginType() == QihooAccount.LOGIN_TYPE_EMAIL
                    && !(account.mAccount.equals(info.mLoginEmail))) {
                if (!QihooTextUtils.isEmpty(info.mLoginEmail)) {
                    info.u = info.mLoginEmail;
                }
                return;
            }
            if (account.getLoginType() == QihooAccount.LOGIN_TYPE_MOBILE
                    && !(account.mAccount
                            .equals(info.mSecPhoneNumber))) {
                if (!QihooTextUtils
                        .isEmpty(info.mSecPhoneNumber)) {
                    info.u = info.mSecPhoneNumber;
                }
                return;
            }
            if (account.getLoginType() == QihooAccount.LOGIN_TYPE_USERNAME
                    && !(account.mAccount
                            .equals(info.mUsername))) {
                if (!QihooTextUtils.isEmpty(info.mUsername)) {
                    info.u = info.mUsername;
                }
                return;
            }
        }

        /**
         * The account is the one passed to checkQTVaild, used later for comparison and removal.
         */
        public RefreshListener(final QihooAccount account) {
            this.account = account;
        }

        @Override
        public void onRefreshSuccess(final UserTokenInfo info) {
            handleRefreshSuccess(info);
        }

        /**
         * Refresh errors are ignored; the account stays as it was.
         */
        @Override
        public void onRefreshError(int errorType, int errorCode,
                String errorMessage) {
        }

        @Override
        public void onInvalidQT(String msg) {
            // removeAccount throws RuntimeException when the remote call fails; it is caught
            // because this callback has no caller to report to.
            try{
                removeAccount(account);
            }
            catch(RuntimeException e){
                
            }
        }

    }

}
