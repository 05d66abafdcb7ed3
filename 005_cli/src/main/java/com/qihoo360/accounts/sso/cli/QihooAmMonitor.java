/*
 * Turns two account broadcasts into listener calls. The receiver is registered in the constructor,
 * so events flow from construction until close unregisters it. ACCOUNTS_UPDATED passes its reason
 * and changed-account hash extras to onAccountsChanged. OPERATION_CANCELED passes its request
 * serial to onOperationCanceled. Any other action is ignored.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class QihooAmMonitor {
	private final static String TAG = "ACCOUNT.QihooAmMonitor";
	
	private final Context mContext;
	private final IQihooAmMonitorListener mListener;
	private final LocalReceiver mReceiver;
	
    private class LocalReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            
            if ("com.qihoo360.accounts.action.ACCOUNTS_UPDATED".equals(action)) {
            	// Missing extras read as 0 for both the reason and the account hash.
            	final int reason = intent.getIntExtra("reason", 0);
            	final int accountHashCode = intent.getIntExtra("key_accounts_changed_account", 0);
            	// A null listener is allowed; the broadcast is then received with no effect.
            	if (mListener != null) {
            		mListener.onAccountsChanged(reason, accountHashCode);
            	}
            } else if ("com.qihoo360.accounts.action.OPERATION_CANCELED".equals(action)) {
            	// A missing request_sn extra reads as 0.
            	final long requestId = intent.getLongExtra("request_sn", 0);
            	if (mListener != null) {
            		mListener.onOperationCanceled(requestId);
            	}
            }
        }
    }    

	public QihooAmMonitor(Context context, IQihooAmMonitorListener listener) {
		mContext = context;
		mListener = listener;
		mReceiver = new LocalReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.qihoo360.accounts.action.ACCOUNTS_UPDATED");
		intentFilter.addAction("com.qihoo360.accounts.action.OPERATION_CANCELED");
		// The receiver stays registered on this context until close is called.
		mContext.registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * Any exception from unregistering is swallowed, such as the one Android throws for a receiver
	 * that is no longer registered, so close can be called more than once.
	 */
	public final void close() {
		try {
			mContext.unregisterReceiver(mReceiver);	
		} catch (Exception e) {
		}	
	}
}
