package com.qihoo360.accounts.api.auth.p.model;

/**
 * Reply to a downlink SMS request: the common part only.
 */
public class DownSmsResultInfo extends GeneralInfo {
}
