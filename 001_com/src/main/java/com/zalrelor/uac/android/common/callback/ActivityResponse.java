/*
 * Wraps an IActivityResponse callback so it can travel in an Intent extra. writeToParcel stores
 * the callback's binder; the Parcel constructor reads it back through Stub.asInterface, which
 * gives the local object in the same process and a proxy otherwise. onResult, onError and onCancel
 * forward to the callback and log a RemoteException instead of throwing, so a caller that has gone
 * away does not crash the activity reporting to it.
 */
package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.zalrelor.uac.android.common.util.LOG;

/**
 * Carries an IActivityResponse binder inside an intent extra ("activityResponse"), so that the
 * started activity, in this process or another, can report back. Parcel layout: one strong binder.
 */
public class ActivityResponse implements Parcelable {
    private static final String TAG = "ActivityResponse";
    /**
     * Set only by the constructors; the forwarding methods and writeToParcel call it without a
     * null check.
     */
    private IActivityResponse response = null;

    public ActivityResponse(IActivityResponse response) {
        this.response = response;
    }

    public ActivityResponse(Parcel parcel) {
        this.response = IActivityResponse.Stub.asInterface(parcel.readStrongBinder());
    }

    public void onResult(Bundle value) {
        try {
            response.onResult(value);
        } catch (RemoteException e) {
            LOG.e(TAG, "callback result failed(RemoteException)", e);
        }
    }

    public void onError(int error, String message) {
        try {
            response.onError(error, message);
        } catch (RemoteException e) {
            LOG.e(TAG, "[error:" + error + "][message:" + message + "] callback error failed(RemoteException)", e);
        }
    }

    public void onCancel() {
        try {
            response.onCancel();
        } catch (RemoteException e) {
            LOG.e(TAG, "callback cancel failed(RemoteException)", e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(response.asBinder());
    }

    /**
     * The field name CREATOR is required by Parcelable; the framework rebuilds instances from an
     * extra through it.
     */
    public static final Creator<ActivityResponse> CREATOR = new Creator<ActivityResponse>() {
        @Override
        public ActivityResponse createFromParcel(Parcel source) {
            return new ActivityResponse(source);
        }

        @Override
        public ActivityResponse[] newArray(int size) {
            return new ActivityResponse[size];
        }
    };
}
