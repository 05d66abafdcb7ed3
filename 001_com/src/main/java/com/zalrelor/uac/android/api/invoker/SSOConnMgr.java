/*
 * Keeps one process-wide binding to the SSO service and hands out futures that complete with its
 * SSOInvoker. connect completes the future at once from the cached invoker, or else queues it. The
 * first queued caller triggers bindService, and later callers only wait while isConnecting is
 * true. When the ServiceConnection delivers the binder, it is cached and the queued futures are
 * completed on a single-thread executor. invoker, isConnecting and the futures list are guarded by
 * the instance monitor.
 */
package com.zalrelor.uac.android.api.invoker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalrelor.uac.android.common.Config;
import com.zalrelor.uac.android.common.Rcode;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SSOConnMgr {

	private static final String TAG = "SSOConnMgr";

	/**
	 * The Context from the first getSSOConnMgr call is the one used for binding; contexts passed
	 * later are ignored.
	 */
	private static SSOConnMgr connMgr = null;

	public static synchronized SSOConnMgr getSSOConnMgr(Context context) {
		if (null == connMgr) {
			connMgr = new SSOConnMgr(context);
		}

		return connMgr;
	}

	private Context context = null;
	private SSOInvoker invoker = null;
	private boolean isConnecting = false;
	/**
	 * Runs the completion of queued futures outside the ServiceConnection callback and outside the
	 * instance lock.
	 */
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private List<BasicFutureListener> futures = new ArrayList<BasicFutureListener>();

	private SSOConnMgr(Context context) {
		this.context = context;
	}

	/**
	 * Drops only the cached invoker and leaves isConnecting as it is. The next connect therefore
	 * calls bindService again unless a bind is already in progress.
	 */
	public void reset() {
		synchronized (this) {
			invoker = null;
		}
	}

	/**
	 * Always returns a future and does not throw. An unexpected failure while starting the bind
	 * completes the future with Rcode.FAIL. listener may be null, since the future itself carries
	 * the outcome.
	 */
	public SSOFuture<SSOInvoker> connect(OnConnListener listener) {
		BasicFutureListener future = new BasicFutureListener(null, listener);

		long startMillis = System.currentTimeMillis(), millis = 0;
		try {
			doConnectSSO(future);
		} catch (Throwable t) {
			millis = (System.currentTimeMillis() - startMillis);
			LOG.e(TAG, "[millis:" + millis + "] do connect sso failed(Throwable)");
			future.error(Rcode.FAIL);
		}

		return future;
	}

	private void doConnectSSO(BasicFutureListener future) {
		synchronized (this) {
			if (null != invoker) {
				future.set(invoker);
			} else {
				putFuture(future);

				if (!isConnecting) {

					int rcode = 1;
					LOG.i(TAG, "connect sso service ...");

					try {
						Intent intent = new Intent("com.zalrelor.uac.ACCESS_SSO");
						String ssopkg = "com.qiku.android.cloudsync";
						// The target package depends on the configured brand, while the intent
						// action stays the same for both.
						if (TextUtils.equal(Config.getUacBrand(), "coolpad")) {
							ssopkg = "com.android.coolwind";
						}
						intent.setPackage(ssopkg);
						LOG.i(TAG, "sso pkgName : " + ssopkg);
						// A true result only means the bind request was accepted. The binder
						// arrives later in onServiceConnected, which completes this queued future.
						boolean success = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
						rcode = success ? 0 : Rcode.SERVER_STARTUP_FAILURE;
						if (!success) {
							LOG.w(TAG, "connect sso service failed");
						}
					} catch (Throwable t) {
						LOG.e(TAG, "connect sso service failed(Throwable)", t);
						rcode = Rcode.EXCEPTION;
					}

					// A failed future is removed from the queue first, so a later successful
					// connection does not set it again or call its listener a second time.
					if (0 != rcode) {
						isConnecting = false;
						removeFuture(future);
						future.error(rcode);
					} else {
						isConnecting = true;
					}
				} else {
					LOG.i(TAG, "sso service is connecting, will listener ...");
				}
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LOG.i(TAG, "on sso service disconnected ...");
			synchronized (SSOConnMgr.this) {
				invoker = null;
				isConnecting = false;
			}
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LOG.i(TAG, "on sso service connected ...");
			synchronized (SSOConnMgr.this) {
				// isConnecting is cleared under the same lock that caches the binder. A racing
				// connect therefore either sees the invoker or is already queued and gets drained.
				isConnecting = false;
				onServiceConnectedCallback(service);
			}
		}

	};

	/**
	 * 连接建立成功后回调，保存SSO服务端的引用并通知等待中的future
	 * 
	 * @param service
	 */
	private void onServiceConnectedCallback(IBinder service) {
		final SSOInvoker sso = SSOInvoker.Stub.asInterface(service);
		synchronized (this) {
			invoker = sso;
		}

		// getAndClearFutures swaps in a new list under the lock, so the executor iterates a list
		// that no other thread touches.
		execute(new Runnable() {

			@Override
			public void run() {
				List<BasicFutureListener> fls = getAndClearFutures();
				for (BasicFutureListener future : fls) {
					future.set(sso);
				}
			}

		});
	}

	private void execute(Runnable runnable) {
		if (!executor.isShutdown() && !executor.isTerminated()) {
			executor.execute(runnable);
		} else {
			LOG.e(TAG, "[executor:" + executor.hashCode() + "] executor is shutdown");
		}
	}

	private void putFuture(BasicFutureListener future) {
		synchronized (this) {
			if (!futures.contains(future)) {
				futures.add(future);
			}
		}
	}

	private void removeFuture(BasicFutureListener future) {
		synchronized (this) {
			futures.remove(future);
		}
	}

	private List<BasicFutureListener> getAndClearFutures() {
		synchronized (this) {
			List<BasicFutureListener> fls = futures;
			futures = new ArrayList<BasicFutureListener>();
			return fls;
		}
	}

	/**
	 * A FutureTask used only as a settable result holder. The callable is never run, because
	 * nothing calls run, so completion comes only from set or error. error starts at 1 and becomes
	 * 0 on success, the code given to error(int), or a wait failure code such as
	 * Rcode.RPC_CONNECT_TIMEOUT.
	 */
	public class BasicFutureListener extends FutureTask<SSOInvoker> implements SSOFuture<SSOInvoker> {

		private Handler handler = null;
		private OnConnListener listener = null;
		private int error = 1;

		public BasicFutureListener(Handler handler, OnConnListener listener) {
			super(new Callable<SSOInvoker>() {

				@Override
				public SSOInvoker call() throws Exception {
					throw new IllegalStateException("this should never be called");
				}

			});
			this.handler = handler;
			this.listener = listener;
		}

		@Override
		public int getError() {
			return error;
		}

		/**
		 * Blocking is refused on the main thread unless the future is already done. An interrupted
		 * wait records -1 and returns null.
		 */
		@Override
		public SSOInvoker getResult() {
			if (!isDone()) {
				ensureNotOnMainThread();
			}

			try {
				return get();
			} catch (InterruptedException ie) {
				error = -1;
				LOG.e(TAG, "wait future result failed(InterruptedException)", ie);
			} catch (ExecutionException e) {
				error = Rcode.FAIL;
				LOG.e(TAG, "wait future result failed(ExecutionException)", e);
			}

			return null;
		}

		@Override
		public SSOInvoker getResult(long timeout, TimeUnit unit) {
			if (!isDone()) {
				ensureNotOnMainThread();
			}

			try {
				return get(timeout, unit);
			} catch (InterruptedException ie) {
				error = -1;
				LOG.e(TAG, "wait future result failed(InterruptedException)", ie);
			} catch (ExecutionException e) {
				error = Rcode.FAIL;
				LOG.e(TAG, "wait future result failed(ExecutionException)", e);
			} catch (TimeoutException e) {
				error = Rcode.RPC_CONNECT_TIMEOUT;
				LOG.e(TAG, "wait future result failed(TimeoutException)", e);
			}

			return null;
		}

		/**
		 * Completes the future with a null result, records the code and then notifies the
		 * listener.
		 */
		public void error(int error) {
			super.set(null);
			this.error = error;
			handleDoneCallback(null, handler, listener);
		}

		@Override
		public void set(SSOInvoker invoker) {
			super.set(invoker);
			error = 0;
			handleDoneCallback(invoker, handler, listener);
		}

		/**
		 * With a Handler, the listener runs on that handler's thread. Otherwise it runs inline on
		 * the thread that completed the future: the executor for a queued connect, or the caller
		 * when the invoker was cached. connect always passes a null handler.
		 */
		private void handleDoneCallback(final SSOInvoker invoker, Handler handler, final OnConnListener listener) {
			if (null != handler) {
				handler.post(new Executor.RunNoThrowable("callback for connected") {

					@Override
					public void rundo() {
						if (null != listener) {
							listener.onConnected(invoker);
						}
					}

				});
			} else {
				try {
					if (null != listener) {
						listener.onConnected(invoker);
					}
				} catch (Throwable t) {
					LOG.e(TAG, "callback for connected failed(Throwable)", t);
				}
			}
		}

		/**
		 * myLooper is null on a plain worker thread, which is allowed to block.
		 */
		private void ensureNotOnMainThread() {
			Looper looper = Looper.myLooper();
			Looper mainLooper = Looper.getMainLooper();
			if (null != looper && looper == mainLooper) {
				throw new IllegalStateException("calling on main thread may lead to deadlock and/or ANRs");
			}
		}

	}

	public interface SSOFuture<V> {

		public int getError();

		public V getResult();

		public V getResult(long timeout, TimeUnit unit);

	}

	public interface OnConnListener {

		void onConnected(SSOInvoker invoker);

	}

}
