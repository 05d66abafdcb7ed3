/*
 * Covers two PhotoUtil helpers. createMaskBitmap with a 4x2 source and a 4x4 mask and edge must
 * return a 4x4 bitmap, and getFileNameByUrl must return the last path segment that comes before
 * the query string.
 */
package com.zalrelor.uac.android.common.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoUtilTest {

    @Test
    public void aSourceOfTheMasksWidthButLessHeightIsScaledToTheMask() {
        Bitmap mask = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap edge = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap src = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        Bitmap masked = PhotoUtil.createMaskBitmap(mask, edge, src);
        assertEquals(4, masked.getWidth());
        assertEquals(4, masked.getHeight());
    }

    @Test
    public void fileNameIsTakenBeforeTheQueryEvenWithASlashInIt() {
        // The query contains a slash, so taking the text after the URL's last slash would give
        // "c"; b.jpg is only reached by dropping the query first.
        assertEquals("b.jpg", PhotoUtil.getFileNameByUrl("http://host/a/b.jpg?next=/c"));
    }
}
