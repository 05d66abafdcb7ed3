/*
 * One user-data key/value pair with the time it was last set or read, ordered so a priority queue
 * yields the oldest entry first. Equality and hashing use only the key, which lets a queue find
 * and replace an entry by key regardless of its value or time.
 */
package com.qihoo360.accounts.sso.svc.m;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserDataEntry implements Comparable<UserDataEntry> {

    public String mKey;
    public String mValue;
    public long mTimestamp;

    public UserDataEntry(String key, String value) {
        this.mKey = key;
        this.mValue = value;
        this.mTimestamp = System.currentTimeMillis();
    }

    /**
     * Missing fields read as empty strings and a timestamp of 0, which makes such an entry the
     * oldest and the first evicted.
     */
    public UserDataEntry(JSONObject jObj) {
        if(jObj == null) {
            throw new RuntimeException("Invalid Parameter - JSONObject is null!");
        }

        this.mKey = jObj.optString("key");
        this.mValue = jObj.optString("value");
        this.mTimestamp = jObj.optLong("timestamp");
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jObj = new JSONObject();
        jObj.put("key", mKey);
        jObj.put("value", mValue);
        jObj.put("timestamp", mTimestamp);

        return jObj;
    }

    public void updateTimestamp() {
        mTimestamp = System.currentTimeMillis();
    }

    @Override
    public int compareTo(UserDataEntry another) {
        if(another == null) {
            return 1; // this > another
        }

        if(this.mKey.equals(another.mKey)) {
            return 0;
        } else if(this.mTimestamp > another.mTimestamp) {
            return 1; // this > another
        } else if(this.mTimestamp == another.mTimestamp) {
            return this.mKey.compareTo(another.mKey);
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }

        if(o instanceof UserDataEntry) {
            UserDataEntry another = (UserDataEntry)o;
            return this.mKey.equals(another.mKey);
        } else if(o instanceof String) {
            String anotherKey = (String)o;
            return this.mKey.equals(anotherKey);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.mKey.hashCode();
    }

    @Override
    public String toString() {
        return this.mKey + "/" + this.mValue;
    }
}
