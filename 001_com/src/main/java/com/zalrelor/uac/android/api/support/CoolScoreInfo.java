/*
 * Fetches a user's score figures from the passport hosts: the total score, a breakdown of it, and
 * an exchange rate. Each public getter reads openId, accessToken and appId from the Bundle, hands
 * a task to Executor and returns 0 at once. The task builds a PostAgent with the matching build*
 * method, runs it, and reports through the listener on the executor's thread. The three build*
 * methods differ only in the API path, and each sends the same three keys as a JSON body. No
 * fields are shared between calls; TAG only labels log lines.
 */
package com.zalrelor.uac.android.api.support;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.common.http.HTTPAgent;
import com.zalrelor.uac.android.common.http.Host;
import com.zalrelor.uac.android.common.http.PostAgent;
import com.zalrelor.uac.android.common.http.ProtocolBuilder;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;

public class CoolScoreInfo extends ProtocolBuilder implements ScoreInfo {
	private static final String TAG = "CoolScoreInfo";
	/**
	 * The Context goes to ProtocolBuilder, whose getBuilder and append the build* methods below
	 * rely on.
	 */
	public CoolScoreInfo(Context context) {
		super(context);
	}

	@Override
	public int getTotalScore(Bundle params, final OnTotalScoreListener l) {
		final String openId = KVUtils.get(params, "openId");
		final String accessToken = KVUtils.get(params,
				"accessToken");
		final String appId = KVUtils.get(params, "appId");
		// The prefix goes on every log line of this request, so its timing and result can be
		// matched to the caller's ids.
		final String prefix = "[getTotalScore]" + "[openId:" + openId + "]"
				+ "[appId:" + appId + "]";
		// The request runs off the calling thread, so the 0 returned below only means the task was
		// handed to Executor; the score comes later through l.
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				// rcode starts at 1 because the exception path never reassigns it, so a thrown
				// error still ends in onError with code 1.
				int rcode = 1;
				// millis is measured from before the agent is built until execute returns, so it
				// covers request building as well as the network call.
				long start = System.currentTimeMillis();
				long millis = 0L;
				int totalScore = 0;
				try {
					HTTPAgent ha = buildGetTotalScore(openId, accessToken, appId);
					ha.execute();
					millis = System.currentTimeMillis() - start;
					if(!ha.ok()) {
						// A failed response passes the agent's own rcode to onError instead of the
						// default 1.
						rcode = ha.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "]" + " get total score failed("
								+ rcode + ")");
					} else {
						// rcode is set to 0 only after the read, so if getInt throws, rcode stays
						// 1 and the listener gets onError.
						totalScore = ha.getInt("total_score");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "]" + " get total score ok("
								+ totalScore + ")");
					}
				} catch (Exception ex) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "]"
							+ " get total score failed(Exception)", ex);
				} finally {
					// Sitting in finally, this reports once whether the call succeeded, failed or
					// threw; with a null listener the result is only logged.
					if (null != l) {
						if (0 == rcode) {
							l.onResult(totalScore);
						} else {
							l.onError(new ErrInfo(rcode));
						}
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int getDetailScoreInfo(Bundle params, final OnDetailScoreInfoListener l) {
		final String openId = KVUtils.get(params, "openId");
		final String accessToken = KVUtils.get(params, "accessToken");
		final String appId = KVUtils.get(params, "appId");
		final String prefix = "[getDetailScoreInfo]" + "[openId:" + openId + "]"
				+ "[appId:" + appId + "]";
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				long millis = 0L;
				int totalScore = 0;
				int exchangedScore = 0;
				int exchangableScore = 0;
				try {
					HTTPAgent ha = buildGetDetailScoreInfo(openId, accessToken, appId);
					ha.execute();
					millis = System.currentTimeMillis() - start;
					if(!ha.ok()) {
						rcode = ha.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "]" + " get detail score info failed(" + rcode + ")");
					} else {
						// All three reads must succeed: if the second one throws, rcode stays 1
						// and onError fires even though totalScore was already read.
						totalScore = ha.getInt("total_score");
						exchangedScore = ha.getInt("exchanged_score");
						exchangableScore = ha.getInt("exchangable_score");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "]" + " get detail score info ok("
								+ totalScore + "," + exchangedScore + "," + exchangableScore + ")");
					}
				} catch (Exception ex) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "]"
							+ " get detail score info failed(Exception)", ex);
				} finally {
					if (null != l) {
						if (0 == rcode) {
							// Arguments go in the order total, exchanged, exchangable, matching
							// the response keys read above.
							l.onResult(totalScore, exchangedScore, exchangableScore);
						} else {
							l.onError(new ErrInfo(rcode));
						}
					}
				}
			}
		});
		return 0;
	}

	@Override
	public int getExchangeRate(Bundle params, final OnExchangeRateListener l) {
		final String openId = KVUtils.get(params, "openId");
		final String accessToken = KVUtils.get(params,
				"accessToken");
		final String appId = KVUtils.get(params, "appId");
		final String prefix = "[getExchangeRate]" + "[openId:" + openId + "]"
				+ "[appId:" + appId + "]";
		Executor.execute(new Executor.RunNoThrowable(prefix) {
			@Override
			public void rundo() {
				int rcode = 1;
				long start = System.currentTimeMillis();
				long millis = 0L;
				int exchangeRate = 0;
				try {
					HTTPAgent ha = buildGetExchangeRate(openId, accessToken, appId);
					ha.execute();
					millis = System.currentTimeMillis() - start;
					if(!ha.ok()) {
						rcode = ha.getRcode();
						LOG.e(TAG, prefix + "[millis:" + millis + "]" + " get exchange rate failed("
								+ rcode + ")");
					} else {
						// If exchange_rate cannot be read as an int, the exception path reports
						// rcode 1 instead.
						exchangeRate = ha.getInt("exchange_rate");
						rcode = 0;
						LOG.i(TAG, prefix + "[millis:" + millis + "]" + " get exchange rate ok("
								+ exchangeRate + ")");
					}
				} catch (Exception ex) {
					millis = System.currentTimeMillis() - start;
					LOG.e(TAG, prefix + "[millis:" + millis + "]"
							+ " get exchange rate failed(Exception)", ex);
				} finally {
					if (null != l) {
						if (0 == rcode) {
							l.onResult(exchangeRate);
						} else {
							l.onError(new ErrInfo(rcode));
						}
					}
				}
			}
		});
		return 0;		
	}

	/**
	 * Builds the request but does not run it: the API path goes into the Uri, the three
	 * credentials into a JSON body, and Host.Passport supplies the host list.
	 */
	public HTTPAgent buildGetTotalScore(String openId, String accessToken, String appId) {
		Uri.Builder ub = getBuilder("api/score/get_total_score");
		HTTPAgent.Builder hb = new HTTPAgent.Builder();
		append(hb, "openId", openId);
		append(hb, "accessToken", accessToken);
		append(hb, "appId", appId);
		return new PostAgent(ub.build(), Host.Passport.getHosts(), hb.buildJSON());
	}

	/**
	 * Same shape as buildGetTotalScore with a different path, so a change to the body format must
	 * be made in all three builders.
	 */
	public HTTPAgent buildGetDetailScoreInfo(String openId, String accessToken, String appId) {
		Uri.Builder ub = getBuilder("api/score/get_detail_score_info");
		HTTPAgent.Builder hb = new HTTPAgent.Builder();
		append(hb, "openId", openId);
		append(hb, "accessToken", accessToken);
		append(hb, "appId", appId);
		return new PostAgent(ub.build(), Host.Passport.getHosts(), hb.buildJSON());
	}

	public HTTPAgent buildGetExchangeRate(String openId, String accessToken, String appId) {
		Uri.Builder ub = getBuilder("api/score/get_exchange_rate");
		HTTPAgent.Builder hb = new HTTPAgent.Builder();
		append(hb, "openId", openId);
		append(hb, "accessToken", accessToken);
		append(hb, "appId", appId);
		return new PostAgent(ub.build(), Host.Passport.getHosts(), hb.buildJSON());
	}

}
