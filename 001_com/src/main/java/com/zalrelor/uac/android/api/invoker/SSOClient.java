/*
 * Calls a remote SSO service over a binder obtained from the shared SSOConnMgr, either to read its
 * API version or to run a named method with a Bundle input. Each public call asks the connection
 * manager for a connect future, waits up to 5000 ms for the invoker, then calls it. If the binder
 * is dead, the cached connection is reset and the call is tried once more with rethrowing turned
 * off. Results, errors and cancels from the remote side reach the caller's OnResultListener
 * through Executor rather than being called inline.
 */
package com.zalrelor.uac.android.api.invoker;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.aidl.OnInvokeListener;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.concurrent.TimeUnit;

public class SSOClient {

	private static final String TAG = "SSOClient";
	
	/**
	 * getSSOConnMgr keeps one instance for the process, so every SSOClient shares this manager and
	 * a reset here affects all of them.
	 */
	private SSOConnMgr connMgr = null;
	
	public SSOClient(Context context){
		connMgr = SSOConnMgr.getSSOConnMgr(context);
	}
	
	/**
	 * Returns the remote version, or -1 when the connection fails, times out or the call throws. A
	 * first DeadObjectException means the cached binder is stale, so the invoker is dropped and a
	 * second attempt connects again. That attempt passes false, so a second dead binder yields -1
	 * instead of an exception.
	 */
	public int version(){
		int version = -1;
		boolean deadObject = false;
		
		try{
			version = doGetVersion(true);
		}catch(DeadObjectException doe){
			deadObject = true;
		}
		
		if(deadObject){
			LOG.i(TAG, "reset sso connection and get version again");
			try{
				connMgr.reset();
				version = doGetVersion(false);
			}catch(DeadObjectException doe){
				LOG.e(TAG, "get sso api version failed(DeadObjectException)", doe);
			}
		}

		return version;
	}
	
	/**
	 * throwDeadObject decides whether a dead binder propagates for a retry or becomes -1. Every
	 * other failure, including a null invoker after the 5000 ms wait, also gives -1. connMillis
	 * times the wait for the binder and invokeMillis times the remote call; both are used only in
	 * logs.
	 */
	private int doGetVersion(boolean throwDeadObject) throws DeadObjectException{
		long start = System.currentTimeMillis(), connMillis = 0, invokeMillis = 0;
		int version = -1;
		try{
			SSOConnMgr.SSOFuture<SSOInvoker> future = connMgr.connect(null);
			// getResult returns null on timeout or interruption. It throws IllegalStateException
			// on the main thread while not yet connected, and that exception ends in the Throwable
			// branch as -1.
			SSOInvoker invoker = future.getResult(5000, TimeUnit.MILLISECONDS);
			connMillis = (System.currentTimeMillis() - start);
			start = System.currentTimeMillis();
			
			if(null != invoker){
				version = invoker.version();
				invokeMillis = (System.currentTimeMillis() - start);
				LOG.i(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version + "] get sso version done");
			}else{
				version = -1;
				invokeMillis = (System.currentTimeMillis() - start);
				LOG.w(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version + "] connect failed");
			}
		}catch(DeadObjectException doe){
			invokeMillis = (System.currentTimeMillis() - start);
			
			if(throwDeadObject){
				LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version + "] get sso version failed(DeadObjectException), will invoke again", doe);
				throw doe;
			}else{
				LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version + "] get sso version failed(DeadObjectException)", doe);
				version = -1;
			}
		}catch(RemoteException re){
			version = -1;
			invokeMillis = (System.currentTimeMillis() - start);
			LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version + "] get sso version failed(RemoteException)", re);
		}catch(Throwable t){
			version = -1;
			invokeMillis = (System.currentTimeMillis() - start);
			LOG.e(TAG, "[version][connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "][version:" + version + "] get sso version failed(Throwable)", t);
		}

		return version;
	}
	
	/**
	 * Always returns 0, because the outcome reaches listener later. It uses the same one-retry
	 * scheme as version: after a DeadObjectException on the first try, the connection is reset and
	 * the method is invoked again.
	 */
	public int invoke(final String method, final Bundle input, final OnResultListener listener) throws Exception{
		final String prefix = "[method:" + method + "][input:" + input + "]";
		boolean deadObject = false;
		
		try{
			doInvoke(prefix, method, input, true, listener);
		}catch(DeadObjectException doe){
			deadObject = true;
		}
		
		if(deadObject){
			LOG.i(TAG, prefix + " reset connection and invoke again");
			try{
				connMgr.reset();
				doInvoke(prefix, method, input, false, listener);
			}catch(DeadObjectException doe){
				LOG.e(TAG, prefix + " invoke failed(DeadObjectException)", doe);
			}
		}
		
		return 0;
	}
	
	/**
	 * Any failure other than the retryable DeadObjectException is reported through listener: 4015
	 * for a dead binder on the final try, 4006 for other remote or unexpected errors. When the
	 * connection fails (null invoker) listener gets the connect future's error code.
	 */
	public int doInvoke(final String prefix, final String method, final Bundle input, boolean throwDeadObject, final OnResultListener listener) throws Exception{
		long start = System.currentTimeMillis(), connMillis = 0, invokeMillis = 0;
		try{
			SSOConnMgr.SSOFuture<SSOInvoker> future = connMgr.connect(null);
			SSOInvoker invoker = future.getResult(5000, TimeUnit.MILLISECONDS);
			connMillis = (System.currentTimeMillis() - start);
			start = System.currentTimeMillis();
			
			// A null invoker carries its reason in future.getError(). Examples are
			// Rcode.RPC_CONNECT_TIMEOUT after the 5000 ms wait, or the bind failure code that
			// SSOConnMgr recorded.
			if(null == invoker){
				LOG.i(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] connect failed");
				callbackError(prefix, new ErrInfo(future.getError()), listener);
			}else{
				// Only the dispatch is synchronous. The result comes back later through the
				// OnInvokeListener stub, so the log below marks the request as sent, not finished.
				doInvokeMethod(prefix, connMillis, invoker, method, input, listener);
				LOG.i(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] do invoke method done");
			}
		}catch(DeadObjectException doe){
			invokeMillis = (System.currentTimeMillis() - start);
			if(throwDeadObject){
				LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(DeadObjectException), will invoke again", doe);
				throw doe;
			}else{
				LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(DeadObjectException)", doe);
				callbackError(prefix, new ErrInfo(Rcode.RPC_NO_RESPONSE), listener);
			}
		}catch(RemoteException re){
			invokeMillis = (System.currentTimeMillis() - start);
			LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(RemoteException)", re);
			callbackError(prefix, new ErrInfo(Rcode.RPC_FAILURE), listener);
		}catch(Throwable t){
			invokeMillis = (System.currentTimeMillis() - start);
			LOG.e(TAG, prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "] invoke failed(Throwable)", t);
			callbackError(prefix, new ErrInfo(Rcode.RPC_FAILURE), listener);
		}
		
		return 0;
	}
	
	/**
	 * start is captured before the remote call, so each stub callback logs the time since dispatch
	 * next to the earlier connect time. Each callback then forwards to the matching helper below.
	 */
	private void doInvokeMethod(final String prefix, final long connMillis, SSOInvoker invoker, final String method, final Bundle input, final OnResultListener listener) throws RemoteException{
		final long start = System.currentTimeMillis();
		
		invoker.invoke(method, input, new OnInvokeListener.Stub(){

			@Override
			public void onResult(Bundle result) throws RemoteException {
				long invokeMillis = (System.currentTimeMillis() - start);
				String log = prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "]";
				LOG.i(TAG, log + " invoke callback(" + KVUtils.toString(result) + ")");
				callbackResult(prefix, result, listener);
			}

			@Override
			public void onError(int rcode, String errmsg)throws RemoteException {
				long invokeMillis = (System.currentTimeMillis() - start);
				String log = prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "]";
				LOG.e(TAG, log + " invoke callback(" + rcode + "," + errmsg + ")");
				callbackError(prefix, new ErrInfo(rcode, errmsg), listener);
			}

			@Override
			public void onCancel() throws RemoteException {
				long invokeMillis = (System.currentTimeMillis() - start);
				String log = prefix + "[connMillis:" + connMillis + "][invokeMillis:" + invokeMillis + "]";
				LOG.e(TAG, log + " invoke callback(cancel)");
				callbackCancel(prefix, listener);
			}
			
		});
	}
	
	/**
	 * Each of the callback helpers posts the listener call to Executor instead of calling it
	 * inline. A null listener is skipped, and anything the listener throws is logged and not
	 * passed back to the remote side.
	 */
	private void callbackResult(final String prefix, final Bundle data, final OnResultListener listener){
		Executor.execute(new Executor.RunNoThrowable(){

			@Override
			public void rundo() {
				try{
					if(null != listener){
						listener.onResult(data);
					}
				}catch(Throwable t){
					LOG.e(TAG, prefix + "[data:" + data + "] callback result failed(Throwable)", t);
				}
			}
			
		});
	}
	
	/**
	 * Serves both local failures (failed connect, RemoteException, a dead binder on the retry) and
	 * the remote onError. The listener tells them apart only by the ErrInfo code.
	 */
	private void callbackError(final String prefix, final ErrInfo error, final OnResultListener listener){
		Executor.execute(new Executor.RunNoThrowable(){

			@Override
			public void rundo() {
				try{
					if(null != listener){
						listener.onError(error);
					}
				}catch(Throwable t){
					LOG.e(TAG, prefix + "[error:" + error + "] callback error failed(Throwable)", t);
				}
			}
			
		});
	}
	
	/**
	 * In this class it is reached only from the remote onCancel stub callback.
	 */
	private void callbackCancel(final String prefix, final OnResultListener listener){
		Executor.execute(new Executor.RunNoThrowable(){

			@Override
			public void rundo() {
				try{
					if(null != listener){
						listener.onCancel();
					}
				}catch(Throwable t){
					LOG.e(TAG, prefix + " callback cancel failed(Throwable)", t);
				}
			}
			
		});
	}
	
}
