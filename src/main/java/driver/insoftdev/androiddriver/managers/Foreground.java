/*
 * Counts started activities through lifecycle callbacks registered on the Application. It calls
 * every listener when the count rises from zero to one (foreground) or falls back to zero
 * (background). init must run before get, and only onActivityStarted and onActivityStopped change
 * state.
 */
package driver.insoftdev.androiddriver.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether the application has a started activity and tells listeners when it goes to foreground / background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;
    /**
     * Copy-on-write lets listeners be added while the list is being iterated during a
     * notification.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;

    public static Foreground init(Application application) {
        // Repeated init calls return the first instance and register the callbacks only once.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        if (instance == null) throw new IllegalStateException("Foreground is not initialised, call init(Application) first");
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the step from 0 to 1 notifies. When one activity opens another, the new one starts
        // before the old one stops, so the count stays above zero.
        if (++startedActivities == 1) for (Listener l : listeners) l.onBecameForeground();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going negative when a stop arrives without a counted
        // start, such as for an activity started before init.
        if (startedActivities > 0 && --startedActivities == 0) for (Listener l : listeners) l.onBecameBackground();
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
