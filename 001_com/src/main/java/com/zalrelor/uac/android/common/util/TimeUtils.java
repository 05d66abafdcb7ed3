package com.zalrelor.uac.android.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Local time as "yyyy-MM-dd HH:mm:ss", the format CoolUserInfo uses.
     */
    public static String nowTime() {
        // A new formatter on each call, as SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
