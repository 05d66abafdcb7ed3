/*
 * Checks that an ActivityResponse wrapping an IActivityResponse.Stub can be written to a Parcel
 * and read back through CREATOR, and that the copy still reaches the original stub. Each stub
 * method records a string in calls, so the final list shows the order of the calls and the values
 * each one received.
 */
package com.zalrelor.uac.android.common.callback;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityResponseTest {

    @Test
    public void survivesParcelAndCallsBack() {
        final List<String> calls = new ArrayList<String>();
        ActivityResponse sent = new ActivityResponse(new IActivityResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                calls.add("result:" + value.getString("tkt"));
            }

            @Override
            public void onError(int error, String message) {
                calls.add("error:" + error + ":" + message);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        });

        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads what writeToParcel just wrote.
        parcel.setDataPosition(0);
        ActivityResponse received = ActivityResponse.CREATOR.createFromParcel(parcel);
        // The parcel is recycled before any callback runs, so the received object works without
        // it.
        parcel.recycle();

        Bundle result = new Bundle();
        result.putString("tkt", "k1");
        received.onResult(result);
        received.onError(1042, "relogin");
        received.onCancel();
        // One entry per call, in the order onResult, onError, onCancel, each with the value the
        // copy was given.
        assertEquals("[result:k1, error:1042:relogin, cancel]", calls.toString());
    }
}
