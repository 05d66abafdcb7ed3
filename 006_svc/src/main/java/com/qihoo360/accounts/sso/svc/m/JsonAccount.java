/*
 * Pairs one account with the names of the packages holding it and with up to 64 key/value
 * user-data entries. A JSON constructor rebuilds an entry from the stored file, keeping only
 * packages still installed under the same uid, and buildJSON writes each holder back with its
 * current uid. Equality and hashing look only at the wrapped account, which lets AccountsModel
 * find entries by a plain QihooAccount. User data sits in a priority queue with the oldest
 * timestamp at the head, so polling evicts the least recently used key and reading a key moves it
 * to the back.
 */
package com.qihoo360.accounts.sso.svc.m;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.accounts.QihooAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonAccount {

    private static final String TAG = "ACCOUNT.JsonAccount";

    private QihooAccount account;

    /**
     * Holder package names, kept free of duplicates by add and by the HashSet in the JSON
     * constructor; an empty list makes AccountsModel delete this entry.
     */
    private final ArrayList<String> packages;

    private static final int MAX_USER_DATA_COUNT = 64;

    /**
     * poll removes the entry with the oldest timestamp, per UserDataEntry.compareTo. The
     * constructor argument is only an initial capacity; addUserData and initUserData enforce the
     * 64-entry cap.
     */
    private final PriorityBlockingQueue<UserDataEntry> mUserDataQueue = new PriorityBlockingQueue<UserDataEntry>(MAX_USER_DATA_COUNT);

    public JsonAccount(List<PackageInfo> infos, JSONObject jo) {
        account = new QihooAccount(jo);

        // User Data
        JSONArray ja = jo.optJSONArray("userdata");
        initUserData(ja);

        HashSet<String> set = new HashSet<String>();

        JSONArray packagesJa = jo.optJSONArray("packages");
        if (packagesJa != null) {
            for (int i = 0; i < packagesJa.length(); i++) {
                JSONObject packageJo = packagesJa.optJSONObject(i);
                if (packageJo == null) {
                    continue;
                }

                String pkg = packageJo.optString("pkg");
                int uid = packageJo.optInt("uid");
                // A stored holder survives only if an installed package matches both its name and
                // its uid; otherwise it is dropped, and a null infos drops every holder.
                if (TextUtils.isEmpty(pkg) || infos == null) {
                    continue;
                }

                for (PackageInfo info : infos) {
                    if (pkg.equals(info.packageName) && info.applicationInfo != null && info.applicationInfo.uid == uid) {
                        set.add(pkg);
                        break;
                    }
                }
            }
        }

        packages = new ArrayList<String>();
        packages.addAll(set);
    }

    public JsonAccount(QihooAccount account, String packageName) {
        this.account = account;

        packages = new ArrayList<String>();
        if (!TextUtils.isEmpty(packageName)) {
            packages.add(packageName);
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + account.hashCode();
        return result;
    }

    /**
     * Accepts a bare QihooAccount as well as a JsonAccount, comparing only the wrapped account in
     * both cases.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof QihooAccount) {
            QihooAccount other = (QihooAccount) o;
            return account.equals(other);
        } else if (o instanceof JsonAccount) {
            JsonAccount other = (JsonAccount) o;
            return account.equals(other.account);
        } else {
            return false;
        }
    }

    public final QihooAccount getAccount() {
        return account;
    }

    public final int getPackages() {
        return packages.size();
    }

    public final boolean lookup(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i=0; i<packages.size(); i++) {
                if (packages.get(i).equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void update(QihooAccount account) {
        this.account = account;
    }

    public final void add(String packageName) {
        if (!TextUtils.isEmpty(packageName) && !this.lookup(packageName)) {
            packages.add(packageName);
        }
    }

    public final boolean remove(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            for (int i=0; i<packages.size(); i++) {
                if (packages.get(i).equals(packageName)) {
                    packages.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A holder with no matching installed package writes no entry, so it disappears at the next
     * load. A JSONException leaves the object as built so far.
     */
    public final JSONObject buildJSON(List<PackageInfo> infos) {
        JSONObject jo = account.toJSONObject();

        try {
            // user data
            JSONArray userJa = buildJSONObjectFromUserData(mUserDataQueue);

            jo.put("userdata", userJa);

            // packages
            JSONArray ja = new JSONArray();
            for (String pkg : packages) {
                for (PackageInfo info : infos) {
                    if (pkg.equals(info.packageName) && info.applicationInfo != null) {
                        JSONObject packageJo = new JSONObject();
                        packageJo.put("pkg", pkg);
                        packageJo.put("uid", info.applicationInfo.uid);
                        ja.put(packageJo);
                    }
                }
            }

            jo.put("packages", ja);
        } catch (JSONException e) {
        }

        return jo;
    }

    /**
     * The queue's iterator follows no priority order, so entries are written unsorted;
     * initUserData puts them back in order on load through offer.
     */
    private JSONArray buildJSONObjectFromUserData(PriorityBlockingQueue<UserDataEntry> userDataQueue) throws JSONException {
        JSONArray ja = new JSONArray();
        if (userDataQueue == null) {
            return ja;
        }

        Iterator<UserDataEntry> entryIterator = userDataQueue.iterator();
        while (entryIterator.hasNext()) {
            UserDataEntry entry = entryIterator.next();
            JSONObject jObj = entry.toJSONObject();
            ja.put(jObj);
        }

        return ja;
    }

    /**
     * Matching uses UserDataEntry.equals, which compares keys only. Example: with 64 keys stored,
     * an existing key is removed (63 left) and re-added with a fresh timestamp; a new key first
     * polls the oldest entry, so the count stays at 64.
     */
    public void addUserData(String key, String value) {
        UserDataEntry entry = new UserDataEntry(key, value);

        // 如果已存在, 则删除
        boolean contains = mUserDataQueue.contains(entry);
        if(contains) {
            mUserDataQueue.remove(entry);
        }

        // 如果已超过最大长度, 则删除最旧
        int size = mUserDataQueue.size();
        if(size >= MAX_USER_DATA_COUNT) {
            mUserDataQueue.poll();
        }

        // 添加
        mUserDataQueue.offer(entry);
    }

    /**
     * Linear scan by key. A hit is removed and re-offered after its timestamp changes, because the
     * queue would not reorder an element changed in place.
     */
    public String getUserData(String key) {
        if(key == null) {
            return null;
        }

        UserDataEntry selectEntry = null;
        Iterator<UserDataEntry> iterator = mUserDataQueue.iterator();
        while(iterator.hasNext()) {
            UserDataEntry entry = iterator.next();
            if(key.equals(entry.mKey)) {
                selectEntry = entry;
                break;
            }
        }

        // 调整此对象的顺序
        if(selectEntry != null) {
            mUserDataQueue.remove(selectEntry);
            selectEntry.updateTimestamp();
            mUserDataQueue.offer(selectEntry);

            return selectEntry.mValue;
        }

        return null;
    }

    private void initUserData(JSONArray ja) {
        if(ja == null) {
            return ;
        }

        for(int i=0; i<ja.length(); i++) {
            try {
                JSONObject obj = ja.getJSONObject(i);
                UserDataEntry entry = new UserDataEntry(obj);
                mUserDataQueue.offer(entry);
            } catch (JSONException e) {

            }
        }

        // Stored data can hold more than 64 entries; the oldest are polled until the cap holds.
        while(mUserDataQueue.size() > MAX_USER_DATA_COUNT) {
            mUserDataQueue.poll();
        }
    }
}
