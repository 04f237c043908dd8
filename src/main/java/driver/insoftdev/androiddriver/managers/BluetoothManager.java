/*
 * Turns the device's Bluetooth on if needed and then reports its paired devices, each outcome
 * being a string where SQError.NoErr means success. getBluetoothDevices runs on top of
 * enableBluetooth, which answers at once when there is no adapter or it is already on. Otherwise
 * enableBluetooth registers a state receiver, keeps it and the callback in static fields and shows
 * the system enable prompt. The wait ends in the receiver when the state reaches ON, or in
 * enableRequestCompleted when the prompt is declined.
 */
package driver.insoftdev.androiddriver.managers;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

import java.util.ArrayList;

public class BluetoothManager {

    /**
     * The list is never null, and it holds devices only when error is SQError.NoErr; every failure
     * arrives with an empty list.
     */
    public interface DevicesCallback {
        void onSelect(ArrayList<BluetoothDevice> devices, String error);
    }

    public static void getBluetoothDevices(final DevicesCallback callback) {
        enableBluetooth(error -> {
            ArrayList<BluetoothDevice> devices = new ArrayList<>();
            if (error.equals(SQError.NoErr)) {
                try {
                    devices.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
                    if (devices.isEmpty()) {
                        error = Localization.capitalizedSentence(R.string.no_values_found);
                    }
                } catch (SecurityException e) {
                    error = e.getMessage();
                }
            }
            callback.onSelect(devices, error);
        });
    }

    public static void enableBluetooth(final StringCallback callback) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            callback.onComplete(Localization.capitalizedSentence(R.string.not_available));
            return;
        }
        if (adapter.isEnabled()) {
            callback.onComplete(SQError.NoErr);
            return;
        }

        // Register and unregister both use the application context, as a receiver must be removed
        // from the context it was registered on.
        final Context context = AppSettings.getDefaultContext().getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Intermediate states and the -1 default never match, so the callback runs once,
                // at ON, after the receiver is removed.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    context.unregisterReceiver(this);
                    callback.onComplete(SQError.NoErr);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        enableReceiver = receiver;
        enableCallback = callback;

        try {
            AppSettings.getDefaultActivity().startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 15);
        } catch (SecurityException e) {
            context.unregisterReceiver(receiver);
            callback.onComplete(e.getMessage());
        }
    }

    private static BroadcastReceiver enableReceiver;
    private static StringCallback enableCallback;

    /** The answer to the enable request: a declined one turns nothing on, so the wait ends there. */
    public static void enableRequestCompleted(int resultCode) {
        if (resultCode != Activity.RESULT_OK && enableCallback != null) {
            AppSettings.getDefaultContext().getApplicationContext().unregisterReceiver(enableReceiver);
            enableCallback.onComplete(Localization.capitalizedSentence(R.string.you_canceled));
        }
        // Both fields are cleared on every answer, so a later result cannot reach an old callback.
        enableReceiver = null;
        enableCallback = null;
    }
}
