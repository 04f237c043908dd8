/*
 * Android service that owns the socket, OBD and location managers while it runs. Clients bind and
 * call LocalBinder.getService to reach this instance, then start location tracking or OBD
 * monitoring on demand. onDestroy shuts all three down and clears sharedInstance if it still
 * points here.
 */
package driver.insoftdev.androiddriver.managers.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.service.OBDManager.OBDManager;

public class ApplicationService extends Service {
    public static ApplicationService sharedInstance;

    private final IBinder binder = new LocalBinder();
    public SocketManager socketManager;
    private OBDManager obdManager;
    private final LocationManager locationManager = new LocationManager();

    /**
     * Binder for clients in the same process; it returns the service object itself, so callers use
     * its methods directly.
     */
    public class LocalBinder extends Binder {
        public ApplicationService getService() {
            return ApplicationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, once the service context exists; onDestroy dereferences both without
        // null checks.
        socketManager = new SocketManager();
        obdManager = new OBDManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void startLocationManger() {
        locationManager.mContext = this;
        locationManager.startLocationManger(this);
    }

    public void startOBDManager(StringCallback callback) {
        obdManager.startLiveMonitoring(callback);
    }

    public OBDManager getOBDManager() {
        return obdManager;
    }

    @Override
    public void onDestroy() {
        socketManager.cleanup();
        obdManager.stop();
        locationManager.stopLocationClient();
        // Comparing before clearing keeps a newer instance registered if an older one is destroyed
        // afterwards.
        if (sharedInstance == this) {
            sharedInstance = null;
        }
        super.onDestroy();
    }
}
