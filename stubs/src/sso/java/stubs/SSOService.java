package stubs;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.OnResultListener;
import com.zalrelor.uac.android.api.invoker.LocalClient;
import com.zalrelor.uac.android.common.aidl.OnInvokeListener;
import com.zalrelor.uac.android.common.aidl.SSOInvoker;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * A plain stand-in, for local runs and tests under Robolectric, of the phone's system SSO service:
 * a part of the device (the phone's own account app), not of this project. SSOConnMgr binds it
 * with the action com.zalrelor.uac.ACCESS_SSO in the package of the brand; it answers SSOInvoker
 * with a version and does each invoked method by the SDK's own LocalClient, as the phone's account
 * app would, and sends the outcome back to the OnInvokeListener.
 */
public class SSOService extends Service {

    public static final String ACTION = "com.zalrelor.uac.ACCESS_SSO";

    /** the package SSOConnMgr binds for the brand "coolpad", which Zalrelor always sets */
    public static final String PACKAGE = "com.android.coolwind";

    /** the version TKTResolver.isSSOEnabled asks for (isSSOSupported(ctx, 2)) */
    public static final int VERSION = 2;

    private final SSOInvoker.Stub invoker = new SSOInvoker.Stub() {

        @Override
        public int version() {
            return VERSION;
        }

        @Override
        public void invoke(String method, Bundle input, final OnInvokeListener listener) throws RemoteException {
            try {
                new LocalClient(SSOService.this).invoke(method, input, new OnResultListener() {

                    @Override
                    public void onResult(Bundle result) {
                        try {
                            listener.onResult(result);
                        } catch (RemoteException e) {
                            // the caller is gone: nobody is left to tell
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            listener.onCancel();
                        } catch (RemoteException e) {
                            // the caller is gone
                        }
                    }

                    @Override
                    public void onError(ErrInfo error) {
                        try {
                            listener.onError(error.getError(), error.getMessage());
                        } catch (RemoteException e) {
                            // the caller is gone
                        }
                    }
                });
            } catch (Exception e) {
                throw new RemoteException(e.getMessage());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return invoker;
    }

    /**
     * Installs the stand-in as that system app, the way a phone that has it would be: the package
     * PACKAGE with this service answering ACTION, and a bind of that intent reaching a running
     * instance. (Robolectric creates a bound service by itself only inside the app's own package.)
     * The phone's system account, empty, comes with it: SystemAccountProvider.
     */
    public static void install(Application app) throws Exception {
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        ComponentName component = new ComponentName(PACKAGE, SSOService.class.getName());

        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = PACKAGE;
        pm.installPackage(pkg);
        pm.addServiceIfNotPresent(component);
        pm.addIntentFilterForService(component, new IntentFilter(ACTION));

        SSOService service = Robolectric.setupService(SSOService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component,
                service.onBind(intent));
        SystemAccountProvider.install();
    }
}
