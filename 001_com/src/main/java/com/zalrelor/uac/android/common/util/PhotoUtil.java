/*
 * Cuts a source image to the shape of a mask bitmap and draws an edge bitmap over the result,
 * decoding mask and edge resources through a cache of weak references keyed by resource id. The
 * createMaskBitmap overloads all end in the three-bitmap version, some after first scaling every
 * input to a square width or decoding the source from bytes. The class also maps photo URLs to
 * MD5-named .jpg paths in the external cache directory, writes photo bytes to a file on a
 * background executor, and renders a Drawable into a Bitmap.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class PhotoUtil {

    private static final String TAG = "PhotoUtil";

    /**
     * Keys are resource ids. Weak references let the garbage collector reclaim bitmaps that no
     * caller holds, and entries are never removed, so a cleared reference stays in the map until
     * getBitmap refills it.
     */
    private static SparseArray<WeakReference<Bitmap>> sBitmap = new SparseArray<WeakReference<Bitmap>>();

    /**
     * Synchronized on the class so that concurrent callers do not race on the shared SparseArray.
     * A cleared reference, or a cached null from a failed decode, makes the next call decode the
     * resource again.
     */
    private synchronized static Bitmap getBitmap(Context context, int resId) {
        Bitmap bitmap = null;
        WeakReference<Bitmap> reference = sBitmap.get(resId);
        if (reference != null) {
            bitmap = reference.get();
        }
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            sBitmap.put(resId, new WeakReference<Bitmap>(bitmap));
        }
        return bitmap;
    }

    public static Bitmap createMaskBitmap(Bitmap maskBitmap, Bitmap edgeBitmap, Bitmap srcBitmap, int width) {
        // Each input is scaled only when its width differs from width, and the height is not
        // checked, so a bitmap with the right width but another height passes through unchanged.
        // The final size then follows the mask.
        return createMaskBitmap(scaleBitmap(maskBitmap, width), scaleBitmap(edgeBitmap, width), scaleBitmap(srcBitmap, width));
    }

    public static Bitmap createMaskBitmap(Context context, int maskResId, int edgeResId, Bitmap srcBitmap, int width) {
        // Non-positive ids mean no mask, and the source is returned as it is, without the scaling
        // that the masked path would apply.
        if (maskResId>0 && edgeResId>0) {
            Bitmap maskBitmap = getBitmap(context, maskResId);
            Bitmap edgeBitmap = getBitmap(context, edgeResId);
            return createMaskBitmap(maskBitmap, edgeBitmap, srcBitmap, width);
        }
        return srcBitmap;
    }


    private static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        if (bitmap!=null && bitmap.getWidth()!=width) {
            // extractThumbnail scales and center-crops to a width x width square; for example, a
            // 200x100 bitmap at width 50 becomes a 50x50 crop taken from its middle.
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, width);
        }
        return bitmap;
    }

    /**
     * Unlike the other overloads, non-positive ids give null here, not a source. srcBitmapBuffer
     * must be non-null because its length is read, and bytes that do not decode also give null.
     */
    public static Bitmap createMaskBitmap(Context context, int maskResId, int edgeResId, byte[] srcBitmapBuffer) {
        if (maskResId>0 && edgeResId>0) {
            Bitmap resultBitmap = null;
            Bitmap maskBitmap = getBitmap(context, maskResId);
            Bitmap edgeBitmap = getBitmap(context, edgeResId);
            resultBitmap = BitmapFactory.decodeByteArray(srcBitmapBuffer, 0, srcBitmapBuffer.length);
            if (resultBitmap != null) {
                Bitmap bmp = createMaskBitmap(maskBitmap, edgeBitmap, resultBitmap);
                resultBitmap.recycle();
                resultBitmap = bmp;
            }
            return resultBitmap;
        }
        return null;
    }

    public static Bitmap createMaskBitmap(Context context, int maskResId, int edgeResId, Bitmap srcBitmap) {
        if (maskResId>0 && edgeResId>0) {
            Bitmap maskBitmap = getBitmap(context, maskResId);
            Bitmap edgeBitmap = getBitmap(context, edgeResId);
            return createMaskBitmap(maskBitmap, edgeBitmap, srcBitmap);
        }
        return srcBitmap;
    }


    /**
     * Core of the masking. Returns srcBitmap unchanged if any input is null; otherwise the output
     * always has the mask's size. When srcBitmap already has that size it is itself recycled at
     * the end, so the caller must not draw it afterwards.
     */
    public static Bitmap createMaskBitmap(Bitmap maskBitmap, Bitmap edgeBitmap, Bitmap srcBitmap) {
        if(null==maskBitmap||null==edgeBitmap||null==srcBitmap){
            return srcBitmap;
        }

        int width = maskBitmap.getWidth();
        int height = maskBitmap.getHeight();
        Bitmap bm;
        // A source of the mask's size is used unscaled; any other is scaled to it.
        if(width == srcBitmap.getWidth() && height == srcBitmap.getHeight()){
            bm = srcBitmap;
        }else{
            bm = Bitmap.createScaledBitmap(srcBitmap, width, height, true);
        }

        int[] maskBitmapPixels = new int[width * height];
        int[] srcBitmapPixels = new int[width * height];
        maskBitmap.getPixels(maskBitmapPixels, 0, width, 0, 0, width, height);
        bm.getPixels(srcBitmapPixels, 0, width, 0, 0, width, height);
        // Per-pixel rule: an opaque black mask pixel (exactly 0xff000000) clears the pixel, a
        // fully zero mask pixel keeps the source pixel as it is, and any other mask pixel sets the
        // alpha to 255 minus the mask's alpha. For example, mask 0x80000000 gives alpha 0x7f,
        // opaque white 0xffffffff gives alpha 0, and 0x00ffffff gives alpha 0xff.
        for (int i = 0; i < maskBitmapPixels.length; i++) {
            if (maskBitmapPixels[i] == 0xff000000) {
                srcBitmapPixels[i] = 0x0;
            } else if (maskBitmapPixels[i] == 0x0) {
                continue;
            } else {
                // inverse of the mask's alpha becomes the pixel's alpha
                int alpha = 0xff000000 - (maskBitmapPixels[i] & 0xff000000);
                // The source's RGB is kept, and its own alpha is discarded in favour of the
                // mask-derived one.
                srcBitmapPixels[i] = (srcBitmapPixels[i] & 0x00FFFFFF) | alpha;
            }
        }
        // bm is either the caller's source or the scaled copy made above; recycling it frees pixel
        // memory now that its pixels have been copied out into the array.
        bm.recycle();
        // ARGB_8888 is needed so that the alpha values computed above survive in the output.
        Bitmap dstBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        dstBitmap.setPixels(srcBitmapPixels, 0, width, 0, 0, width, height);
        Canvas canvas = new Canvas(dstBitmap);
        // The edge is drawn at the origin without scaling, alpha-blended over the masked pixels;
        // any part that lies beyond the mask's size is clipped.
        canvas.drawBitmap(edgeBitmap, 0, 0, null);
        return dstBitmap;
    }

    /**
     * Takes the text after the last "/" before the first "?" up to that "?"; for "a/b.jpg?x=1/y"
     * that gives "b.jpg".
     */
    public static String getFileNameByUrl(String url) {
        // A null or empty URL yields "".
        String fileName = "";
        if(!TextUtils.isEmpty(url)){
            int last = url.indexOf("?");
            if(last<0)last = url.length();
            // Searching backwards from the "?" ignores slashes in the query. With no slash at all,
            // index is -1 and the whole part before "?" is returned, so "img.png?v=2" gives
            // "img.png".
            int index = url.lastIndexOf("/", last);
            if(index<0)index = -1;
            fileName = url.substring(index+1, last);
        }
        return fileName;
    }

    /**
     * Returns the path at once, before the background write has run, so the file may not exist
     * yet, or may still be partial, when the caller uses the path. photoFile must be non-null,
     * because its path is read on the calling thread.
     */
    public static String savePhoto(final File photoFile, final byte[] photoData){
        final String prefix = "[photoFile:" + photoFile.getAbsolutePath() + "]";
        Executor.execute(new Executor.RunNoThrowable("saveHeadFile"){
            @Override
            public void rundo() {
                long start = System.currentTimeMillis();
                // Null data writes nothing, but the caller still gets the path.
                if(photoFile==null || photoData==null){
                    return;
                }
                FileOutputStream outputStream = null;
                try {
                    // FileOutputStream truncates any existing file, so a cached photo at this path
                    // is replaced.
                    outputStream = new FileOutputStream(photoFile);
                    outputStream.write(photoData);
                    outputStream.flush();
                    long millis = System.currentTimeMillis() - start;
                    LOG.i(TAG, prefix+"[millis:"+millis+"] save Photo ok");
                } catch (FileNotFoundException e) {
                    LOG.e(TAG, "saveHeadFile error:" + e);
                } catch (IOException e) {
                    LOG.e(TAG, "saveHeadFile error:" + e);
                }catch (Exception e) {
                    LOG.e(TAG, "saveHeadFile error:" + e);
                }finally{
                    try{
                        if(outputStream!=null){
                            outputStream.close();
                            outputStream=null;
                        }
                    }catch(IOException e){
                        LOG.e(TAG, "saveHeadFile error:" + e);
                    }
                }
            }
        });
        return photoFile.getAbsolutePath();
    }

    public static String createCacheFilepath(String photourl){
        String filePath = SystemUtils.getExtCacheDirectory();
        StringBuffer fileName = new StringBuffer();
        String name = photourl;
        // The literal name "faceImage.jpg", in any case, is hashed as it stands instead of being
        // parsed as a URL.
        if(!TextUtils.equalsIgnoreCase(photourl, "faceImage.jpg")){
            name = getFileNameByUrl(photourl);
        }
        // A URL without a file name (e.g. ending in "/") is hashed whole; only an empty URL
        // yields the cache directory path itself instead of a file in it.
        if(TextUtils.isEmpty(name)){
            name = photourl;
        }
        if(!TextUtils.isEmpty(name)){
            name = EncryptUtils.getMD5String(name);
            fileName.append(name+".jpg");
        }
        File photoFile = new File(filePath, fileName.toString());
        return photoFile.getAbsolutePath();
    }

    /**
     * Checks existence only, so a file that savePhoto is still writing already counts as cached.
     */
    public static boolean checkCacheAndUrl(String photourl){
        String cacheFilePath = createCacheFilepath(photourl);
        File mPhoto = new File(cacheFilePath);
        return mPhoto.exists();
    }

    /**
     * 将组件转化为图片
     */
    public static Bitmap drawableToBitmap(Drawable drawable){
        //取drawable的长宽
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        // Intrinsic sizes are -1 for drawables without one, and createBitmap rejects sizes that
        // are not positive, so both dimensions are clamped to at least 1.
        int h = Math.max(drawable.getIntrinsicHeight(), 1);

        //取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        //建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);

        //建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, or the drawable paints into whatever bounds it
        // already had, which may be empty.
        drawable.setBounds(0, 0, w, h);

        //把drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }
}
