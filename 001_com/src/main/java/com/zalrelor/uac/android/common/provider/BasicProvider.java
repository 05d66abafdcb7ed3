/*
 * Gives every Provider method a default that only logs a warning under the tag BasicProvider and
 * stores nothing. A subclass overrides the methods its store backs and inherits the rest. Callers
 * of an unsupported write still get true, and callers of an unsupported read get null, except
 * getMetaBoolean, which hands back the caller's default.
 */
package com.zalrelor.uac.android.common.provider;

import android.os.Bundle;

import com.zalrelor.uac.android.common.util.LOG;

import java.util.List;
import java.util.Set;

/**
 * A Provider that supports nothing: each method logs and does nothing, answering null for reads
 * and true for writes. Subclasses override what their store holds.
 */
public abstract class BasicProvider implements Provider {
    private static final String TAG = "BasicProvider";

    @Override
    public TKTEntity getTKT(String appId) {
        LOG.w(TAG, "[method:getTKT] unsupported, nothing to do");
        return null;
    }

    /**
     * Returns true although nothing is kept, so the result cannot tell a caller that the ticket
     * was dropped; unless getTKT is also overridden, a later getTKT still gives null.
     */
    @Override
    public boolean putTKT(String appId, TKTEntity tktEntity) {
        LOG.w(TAG, "[method:putTKT] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean removeTKT(String appId) {
        LOG.w(TAG, "[method:removeTKT] unsupported, nothing to do");
        return true;
    }

    /**
     * Logs no warning of its own and forwards to getRTKT. A subclass that overrides only getRTKT
     * changes this result too, and one that overrides neither gets the warning logged under
     * getRTKT.
     */
    @Override
    public RTKTEntity getDefaultRTKT() {
        return getRTKT();
    }

    /**
     * Answers null without any attempt, the same answer an empty store would give.
     */
    @Override
    public RTKTEntity syncRTKT() {
        LOG.w(TAG, "[method:syncRTKT] unsupported, nothing to do");
        return null;
    }

    @Override
    public RTKTEntity getRTKT() {
        LOG.w(TAG, "[method:getRTKT] unsupported, nothing to do");
        return null;
    }

    @Override
    public boolean putRTKT(RTKTEntity entity) {
        LOG.w(TAG, "[method:putRTKT] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean clearRTKT() {
        LOG.w(TAG, "[method:clearRTKT] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean updatePwd(String user, String pwd) {
        LOG.w(TAG, "[method:updatePwd] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean updateUser(String oldUser, String newUser) {
        LOG.w(TAG, "[method:updateUser] unsupported, nothing to do");
        return true;
    }

    /**
     * Returns defaultValue unchanged, e.g. getMetaBoolean(name, true) gives true, so an
     * unsupported flag reads as whatever the caller assumed.
     */
    @Override
    public boolean getMetaBoolean(String name, boolean defaultValue) {
        LOG.w(TAG, "[method:getMetaBoolean] unsupported, nothing to do");
        return defaultValue;
    }

    @Override
    public boolean putMetaBoolean(String name, boolean value) {
        LOG.w(TAG, "[method:putMetaBoolean] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean removeMetaBoolean(String name) {
        LOG.w(TAG, "[method:removeMetaBoolean] unsupported, nothing to do");
        return true;
    }

    @Override
    public String getUserItem(String uid, String name) {
        LOG.w(TAG, "[method:getUserItem] unsupported, nothing to do");
        return null;
    }

    @Override
    public boolean putUserItem(String uid, String name, String value) {
        LOG.w(TAG, "[method:putUserItem] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean removeUserItem(String uid, String name) {
        LOG.w(TAG, "[method:removeUserItem] unsupported, nothing to do");
        return true;
    }

    /**
     * Null here means no user info rather than an empty Bundle, so callers must check before
     * reading from it.
     */
    @Override
    public Bundle getUserInfo(String uid) {
        LOG.w(TAG, "[method:getUserInfo] unsupported, nothing to do");
        return null;
    }

    @Override
    public boolean putUserInfo(String uid, Bundle userInfo) {
        LOG.w(TAG, "[method:putUserInfo] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean removeUserInfo(String uid) {
        LOG.w(TAG, "[method:removeUserInfo] unsupported, nothing to do");
        return true;
    }

    @Override
    public boolean putAccountHistory(String inputAccount, Bundle userInfo) {
        LOG.w(TAG, "[method:putAccountHistory] unsupported, nothing to do");
        return true;
    }

    /**
     * Returns null, not an empty list, so iterating the result without a null check throws
     * NullPointerException; getHistoryInputAccount does the same for its Set.
     */
    @Override
    public List<Bundle> getAccountHistory() {
        LOG.w(TAG, "[method:getAccountHistory] unsupported, nothing to do");
        return null;
    }

    @Override
    public Set<String> getHistoryInputAccount() {
        LOG.w(TAG, "[method:getHistoryInputAccount] unsupported, nothing to do");
        return null;
    }
}
