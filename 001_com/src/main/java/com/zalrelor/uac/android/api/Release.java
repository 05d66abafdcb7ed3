package com.zalrelor.uac.android.api;

public class Release {
	/**
	 * The log prefixes in Zalrelor hardcode this same value.
	 */
	public static final String VERSION = "2.2.1";
}
