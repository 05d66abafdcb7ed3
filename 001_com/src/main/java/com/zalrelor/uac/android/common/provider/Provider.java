/*
 * Declares the operations of the login-state store: each put, remove, clear and update method
 * returns a boolean, while reads hand back the stored object. BasicProvider answers all of them
 * with a logged no-op, so an implementation may extend it and override only the part it backs.
 */
package com.zalrelor.uac.android.common.provider;

import android.os.Bundle;

import java.util.List;
import java.util.Set;

/**
 * Store of the login state: per-app tickets (TKT), the account's refresh ticket (RTKT), user
 * info, meta flags and the input history.
 */
public interface Provider {

    TKTEntity getTKT(String appId);

    boolean putTKT(String appId, TKTEntity tktEntity);

    boolean removeTKT(String appId);

    /**
     * In BasicProvider this simply forwards to getRTKT, so the two agree unless a subclass
     * overrides this one separately.
     */
    RTKTEntity getDefaultRTKT();

    RTKTEntity syncRTKT();

    RTKTEntity getRTKT();

    boolean putRTKT(RTKTEntity entity);

    boolean clearRTKT();

    boolean updatePwd(String user, String pwd);

    boolean updateUser(String oldUser, String newUser);

    boolean getMetaBoolean(String name, boolean defaultValue);

    boolean putMetaBoolean(String name, boolean value);

    boolean removeMetaBoolean(String name);

    String getUserItem(String uid, String name);

    boolean putUserItem(String uid, String name, String value);

    boolean removeUserItem(String uid, String name);

    Bundle getUserInfo(String uid);

    boolean putUserInfo(String uid, Bundle userInfo);

    boolean removeUserInfo(String uid);

    boolean putAccountHistory(String inputAccount, Bundle userInfo);

    List<Bundle> getAccountHistory();

    Set<String> getHistoryInputAccount();
}
