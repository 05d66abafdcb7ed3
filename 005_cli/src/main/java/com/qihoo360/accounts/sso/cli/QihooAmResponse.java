/*
 * Binder response callback whose onError and onResult ignore their arguments, for requests whose
 * outcome is not used.
 */
package com.qihoo360.accounts.sso.cli;

import android.os.Bundle;
import android.os.RemoteException;

import com.qihoo360.accounts.IQihooAmResponse;

public class QihooAmResponse extends IQihooAmResponse.Stub {	

	@Override
	public void onError(int errorType, int subCode, String message)
			throws RemoteException {
	}

	@Override
	public void onResult(Bundle result) throws RemoteException {
	}

}
