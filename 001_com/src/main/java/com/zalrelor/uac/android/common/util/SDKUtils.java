/*
 * Sets a view's background with setBackground from API 16 on, and with the deprecated
 * setBackgroundDrawable on older releases.
 */
package com.zalrelor.uac.android.common.util;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class SDKUtils {

    @SuppressWarnings("deprecation")
    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
