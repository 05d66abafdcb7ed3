/*
 * Shows that KVUtils.put copies a value from one Bundle into another Bundle or an Intent under the
 * same key, with its type kept: boolean, int and long values read back through typed getters.
 * Every read passes a default that differs from the stored value, so a missing or retyped copy
 * would fail the assertion.
 */
package com.zalrelor.uac.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KVUtilsTest {

    @Test
    public void copyKeepsTheValueType() {
        Bundle input = new Bundle();
        KVUtils.put(input, "sso", false);
        KVUtils.put(input, "screenOrientation", 0);
        KVUtils.put(input, "expireTimeMillis", 7200L);

        Bundle params = new Bundle();
        // The three-argument form copies the source's value for that key into the target.
        KVUtils.put(params, input, "sso");
        KVUtils.put(params, input, "screenOrientation");
        KVUtils.put(params, input, "expireTimeMillis");
        assertFalse(KVUtils.getBoolean(params, "sso", true));
        assertEquals(0, KVUtils.getInt(params, "screenOrientation", 1));
        assertEquals(7200L, params.getLong("expireTimeMillis"));

        Intent intent = new Intent();
        KVUtils.put(intent, params, "sso");
        KVUtils.put(intent, params, "screenOrientation");
        // Read with typed Intent getters, so the values must arrive as boolean and int.
        assertFalse(intent.getBooleanExtra("sso", true));
        assertEquals(0, intent.getIntExtra("screenOrientation", 1));

        // a key the source lacks leaves the target as it was; a null target is ignored
        KVUtils.put(params, new Bundle(), "sso");
        assertFalse(KVUtils.getBoolean(params, "sso", true));
        // Must return without throwing; the test makes no assertion after it.
        KVUtils.put((Bundle) null, input, "sso");
    }
}
