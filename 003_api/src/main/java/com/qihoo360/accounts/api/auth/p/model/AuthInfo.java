package com.qihoo360.accounts.api.auth.p.model;

import java.util.List;

/**
 * Reply to a client/server auth request, as CSAuth parses it.
 */
public class AuthInfo {
    public int errno;
    public String errmsg;
    /** one entry per app the server answered for; null when the reply has no data */
    public List<CsAuthResult> mAppList;

    /**
     * Only errno is set here; errmsg and mAppList stay null.
     */
    public AuthInfo(int errno) {
        this.errno = errno;
    }
}
