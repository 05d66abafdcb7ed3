package com.qihoo360.accounts.sso.cli;

/**
 * Called by {@link QihooAmMonitor} on the main thread, from its broadcast receiver.
 */
public interface IQihooAmMonitorListener {

    /**
     * @param reason 1 added, 2 removed, 3 updated, 4 user data changed
     * @param accountHashCode QihooAccount.hashCode() of the changed account, 0 when several
     *            accounts went away at once
     */
    void onAccountsChanged(int reason, int accountHashCode);

    /**
     * @param requestSn the serial number of the add-account request that was canceled
     */
    void onOperationCanceled(long requestSn);
}
