/*
 * Build switches and library version numbers. DEBUG is false and the three log flags copy it, so
 * code guarded by any of these flags does not run.
 */
package com.qihoo360.accounts.base.env;

/**
 * @description 构建环境参数
 */
public class BuildEnv {

    /**
     * 调试标志, 在开发版本时设置为true
     */
    public static final boolean DEBUG = false;

    public static final boolean LOGD_ENABLED = DEBUG;
    public static final boolean LOGI_ENABLED = DEBUG;
    public static final boolean LOGE_ENABLED = DEBUG;

    /**
     * Library 版本
     */
    public static class Version {
        public static final String VERSION_NAME = "v1.0.0";
        public static final int VERSION_CODE = 1;
        public static final int VERSION_BUILD_NUM = 1;
    }

}
