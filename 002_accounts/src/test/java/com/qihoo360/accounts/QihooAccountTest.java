/*
 * Checks that a QihooAccount keeps its fields through both of its serial forms: a JSON round trip
 * through toJSONObject and the JSONObject constructor, and a Parcel round trip through
 * writeToParcel and CREATOR. Robolectric supplies Bundle and Parcel off device.
 */
package com.qihoo360.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QihooAccountTest {

    @Test
    public void accountSurvivesJsonAndParcel() {
        Bundle data = new Bundle();
        data.putString(QihooAccount.KEY_SECMOBILE, "13800000000");
        data.putString(QihooAccount.KEY_NICKNAME, "Bob");
        // The fifth argument, true, sets mOwned, which the parcel check expects back.
        QihooAccount account = new QihooAccount("13800000000", "1001", "q1", "t1", true, data);

        QihooAccount fromJson = new QihooAccount(account.toJSONObject());
        assertEquals(account, fromJson);
        assertEquals("t1", fromJson.mT);
        assertEquals("Bob", fromJson.getNickName());
        assertEquals(QihooAccount.LOGIN_TYPE_MOBILE, fromJson.getLoginType());

        Parcel parcel = Parcel.obtain();
        account.writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading, or createFromParcel would start at the
        // end of the written data.
        parcel.setDataPosition(0);
        QihooAccount fromParcel = QihooAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("q1", fromParcel.mQ);
        assertEquals("13800000000", fromParcel.getSecMobile());
        assertTrue(fromParcel.mOwned);
        assertTrue(fromParcel.isValid());
    }
}
