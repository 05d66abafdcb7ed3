package com.zalrelor.uac.android.common.http;

import android.content.Context;
import android.net.Uri;

import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.util.TimeUtils;

/**
 * Base of the request builders: a relative URI on a path with the device query parameters that
 * StatHelper also sends (clientype, devid, devmodel, netype, t), and a JSON body.
 */
public class ProtocolBuilder {
    protected Context context = null;

    public ProtocolBuilder(Context context) {
        this.context = context;
    }

    /**
     * "/" + path + "?clientype=..&devid=..&devmodel=..&netype=..&t=.."; empty values are left out.
     */
    protected Uri.Builder getBuilder(String path) {
        Uri.Builder builder = new Uri.Builder();
        // appendEncodedPath takes path as already encoded, so "a/b" gives two segments and
        // reserved characters in it are not escaped.
        builder.appendEncodedPath(path);
        query(builder, "clientype", SystemUtils.getDeviceType());
        query(builder, "devid", SystemUtils.getDeviceId(context));
        query(builder, "devmodel", SystemUtils.getDeviceModel());
        query(builder, "netype", SystemUtils.getNetworkType(context));
        // t is read each time a builder is made, so every request carries a fresh value.
        query(builder, "t", TimeUtils.nowTime());
        return builder;
    }

    protected Uri.Builder query(Uri.Builder builder, String key, String value) {
        // Skipping an empty value drops the whole parameter, so no "devid=" is sent when the
        // device id is unknown.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return builder;
        }
        return builder.appendQueryParameter(key, value);
    }

    /**
     * Adds a body field; an empty value is left out.
     */
    protected HTTPAgent.Builder append(HTTPAgent.Builder builder, String key, String value) {
        // Same rule as query: an empty body value leaves the key out of the JSON entirely.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return builder;
        }
        return builder.put(key, value);
    }
}
