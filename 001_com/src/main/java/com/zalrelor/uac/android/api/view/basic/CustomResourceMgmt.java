/*
 * Loads images and strings from the host app's assets instead of compiled resources. getDrawable
 * picks a folder from a density, decodes the file scaled from that density to the screen's, and
 * wraps it as a nine-patch when one is asked for and the chunk is valid. getStatusDrawable
 * combines two such images into a pressed/normal state list, and getString reads a whole asset as
 * UTF-8 text. get makes a new instance holding the given context, and nothing is cached, so every
 * call reopens its asset.
 */
package com.zalrelor.uac.android.api.view.basic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import com.zalrelor.uac.android.common.util.LOG;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's images and custom strings, read from the host app's assets: images from
 * drawable-&lt;density&gt;/&lt;name&gt;.png (&lt;name&gt;.9.png for nine-patches), strings from the file
 * &lt;name&gt;. Without a context (L10NString loads before one is set) or without the file, every
 * lookup answers null.
 */
public class CustomResourceMgmt {
    private static final String TAG = "CustomResourceMgmt";

    private Context mContext = null;

    private CustomResourceMgmt(Context context) {
        mContext = context;
    }

    public static CustomResourceMgmt get(Context context) {
        return new CustomResourceMgmt(context);
    }

    public Drawable getDrawable(String name, boolean ninePatch, int densityDpi) {
        if (null == mContext) {
            return null;
        }
        String path = getDensityDir(densityDpi) + "/" + name + (ninePatch ? ".9.png" : ".png");
        InputStream in = null;
        try {
            in = mContext.getAssets().open(path);
            Resources res = mContext.getResources();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The asset's own density against the screen's sets the scale at decode time: an xhdpi
            // file (320) on a 480 dpi screen is enlarged by 1.5.
            opts.inDensity = densityDpi;
            opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            if (null == bitmap) {
                return null;
            }
            byte[] chunk = bitmap.getNinePatchChunk();
            // When a nine-patch is requested but the decoded bitmap has no valid chunk, the image
            // comes back as a plain BitmapDrawable.
            if (ninePatch && NinePatch.isNinePatchChunk(chunk)) {
                // The empty Rect gives the nine-patch zero padding.
                return new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);
            }
            return new BitmapDrawable(res, bitmap);
        } catch (IOException e) {
            LOG.w(TAG, "[path:" + path + "] no such drawable");
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * normal, with pressed shown while pressed.
     */
    public Drawable getStatusDrawable(String normal, String pressed, boolean ninePatch) {
        // Both states are always taken from the xhdpi folder and scaled from there to the screen.
        Drawable normalDrawable = getDrawable(normal, ninePatch, DisplayMetrics.DENSITY_XHIGH);
        Drawable pressedDrawable = getDrawable(pressed, ninePatch, DisplayMetrics.DENSITY_XHIGH);
        if (null == normalDrawable && null == pressedDrawable) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, so pressed must be added before
        // the empty catch-all state. In the other order the normal image would match every time.
        // If only one image exists, the list holds just that one.
        if (null != pressedDrawable) {
            drawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
        }
        if (null != normalDrawable) {
            drawable.addState(new int[] {}, normalDrawable);
        }
        return drawable;
    }

    public String getString(String name) {
        if (null == mContext) {
            return null;
        }
        InputStream in = null;
        try {
            in = mContext.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Bytes are decoded only after the whole file is read, so a multi-byte character split
            // across two 1024-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            LOG.w(TAG, "[name:" + name + "] no such string");
            return null;
        } finally {
            close(in);
        }
    }

    private static String getDensityDir(int densityDpi) {
        // Maps a density to its folder, e.g. 480 gives drawable-xxhdpi. Any density not listed,
        // such as 400, falls back to drawable-xhdpi.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "drawable-ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "drawable-mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "drawable-hdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "drawable-xxhdpi";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "drawable-xxxhdpi";
            default:
                return "drawable-xhdpi";
        }
    }

    /**
     * A failure to close is logged only, so it never replaces the value being returned.
     */
    private static void close(InputStream in) {
        if (null != in) {
            try {
                in.close();
            } catch (IOException e) {
                LOG.w(TAG, "close failed(IOException)");
            }
        }
    }
}
