/*
 * Callbacks that report how an attempt to connect to the account service ended.
 */
package com.qihoo360.accounts.sso.cli;

public interface IQihooAmListener {		
	  void onServiceError(int errorCode);	  
	  void onServiceDisconnected();
	  void onServiceConnected();
}
