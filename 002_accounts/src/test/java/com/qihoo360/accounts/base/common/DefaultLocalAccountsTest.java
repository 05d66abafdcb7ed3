/*
 * Runs DefaultLocalAccounts against the app's real SharedPreferences: add an account, read it
 * back, inspect the raw stored text, then remove it. Each step uses a new instance, so every
 * result has to come from storage rather than from state kept in an instance.
 */
package com.qihoo360.accounts.base.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.base.utils.DesUtil;
import com.qihoo360.accounts.base.utils.DeviceUtils;
import com.qihoo360.accounts.base.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultLocalAccountsTest {

    @Test
    public void keepsHostAccountsEncryptedWithDeviceKey() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        Bundle data = new Bundle();
        data.putString(QihooAccount.KEY_NICKNAME, "nick");
        QihooAccount account = new QihooAccount("user@example.com", "1001", "q-value", "t-value",
                false, data);

        new DefaultLocalAccounts().addAccount(ctx, account);

        QihooAccount[] saved = new DefaultLocalAccounts().getSavedAccounts(ctx);
        assertEquals(1, saved.length);
        assertEquals("user@example.com", saved[0].mAccount);
        assertEquals("1001", saved[0].mQID);
        assertEquals("q-value", saved[0].mQ);
        assertEquals("t-value", saved[0].mT);
        assertEquals("nick", saved[0].getNickName());

        // Stored under the qid, as DES text under the key derived from the device id and uid.
        String stored = ctx.getSharedPreferences(Constant.LOCAL_SP_NAME, Context.MODE_PRIVATE)
                .getString("1001", null);
        // The raw preference value must not hold the Q token in clear.
        assertFalse(stored.contains("q-value"));
        // The leading "" makes the concatenation a String even if getDeviceId gives null, which
        // then reads as "null"; substring keeps 8 characters for the DES key.
        String key = MD5Util.getMD5code("" + DeviceUtils.getDeviceId(ctx)
                + ctx.getApplicationInfo().uid).substring(0, 8);
        // Decrypting with that key and reading field "q" shows the record is the account's JSON
        // under DES.
        assertEquals("q-value", new JSONObject(DesUtil.decryptDES(stored, key)).getString("q"));
        assertTrue(new DefaultLocalAccounts().isAccountSaved(ctx, account));

        new DefaultLocalAccounts().removeAccount(ctx, account);
        // Once the only account is removed, getSavedAccounts gives null, not an empty array.
        assertNull(new DefaultLocalAccounts().getSavedAccounts(ctx));
    }
}
