package com.zalrelor.uac.android.api.support;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * Score operations. The params carry openId, accessToken and appId; the int returned only says
 * that the request was queued, the result comes through the listener.
 */
public interface ScoreInfo {

	public int getTotalScore(Bundle params, OnTotalScoreListener l);

	public int getDetailScoreInfo(Bundle params, OnDetailScoreInfoListener l);

	public int getExchangeRate(Bundle params, OnExchangeRateListener l);

	public interface OnTotalScoreListener {
		public void onResult(int totalScore);
		public void onError(ErrInfo errInfo);
	}

	public interface OnDetailScoreInfoListener {
		/**
		 * The three counts of one user arrive together in a single callback.
		 */
		public void onResult(int totalScore, int exchangedScore, int exchangableScore);
		public void onError(ErrInfo errInfo);
	}

	public interface OnExchangeRateListener {
		public void onResult(int exchangeRate);
		public void onError(ErrInfo errInfo);
	}
}
