/*
 * A lazily created singleton that holds at most one partial wake lock: initComponents creates and
 * acquires it, and release lets it go if it is held.
 */
package driver.insoftdev.androiddriver.managers;

import android.content.Context;
import android.os.PowerManager;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

/**
 * Keeps the CPU running (partial wake lock) while the app tracks jobs and location with the screen off.
 */
public class WakeLockManager {
    private static WakeLockManager instance;
    private PowerManager.WakeLock wakeLock;

    public static synchronized WakeLockManager getInstance() {
        if (instance == null) instance = new WakeLockManager();
        return instance;
    }

    public void initComponents() {
        // Returning while a lock is held keeps a second call from dropping the reference to it.
        if (wakeLock != null && wakeLock.isHeld()) return;
        PowerManager powerManager = (PowerManager) AppSettings.getDefaultContext().getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) return;
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "androiddriver:tracking");
        // Not reference counted, so one release frees it however often it was acquired.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
    }

    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
