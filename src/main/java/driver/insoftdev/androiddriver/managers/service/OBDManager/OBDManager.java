/*
 * Connects to an OBD-II adapter over a Bluetooth RFCOMM socket and polls it on a background
 * thread, both for one-shot car status readings and for rolling speed, RPM and load samples. setup
 * lets the user pick a device and a protocol and stores them under the CSOBSDevice and
 * CSOBSProtocol keys. connect reads those keys, opens the socket off the UI thread and reports
 * back on the UI thread. scheduleUpdate then loops over executeUpdate, which initializes the
 * adapter once per connection and runs the queued status jobs and then the live jobs.
 * executedUpdate turns the results into cached JSON, sample histories, warnings and notifications.
 * Socket, job lists and result maps are static, so all instances share one connection and one set
 * of results.
 */
package driver.insoftdev.androiddriver.managers.service.OBDManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.AsyncTask;

import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.commands.engine.LoadCommand;
import com.github.pires.obd.commands.engine.MassAirFlowCommand;
import com.github.pires.obd.commands.engine.RPMCommand;
import com.github.pires.obd.commands.engine.RuntimeCommand;
import com.github.pires.obd.commands.fuel.FuelLevelCommand;
import com.github.pires.obd.commands.pressure.BarometricPressureCommand;
import com.github.pires.obd.commands.pressure.FuelPressureCommand;
import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.commands.protocol.TimeoutCommand;
import com.github.pires.obd.commands.temperature.AmbientAirTemperatureCommand;
import com.github.pires.obd.commands.temperature.EngineCoolantTemperatureCommand;
import com.github.pires.obd.enums.AvailableCommandNames;
import com.github.pires.obd.enums.ObdProtocols;
import com.github.pires.obd.exceptions.NoDataException;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.interfaces.IntegerCallback;
import driver.insoftdev.androiddriver.interfaces.JSONObjectCallback;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.BluetoothManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OBDManager {
    /**
     * Service UUID passed to createInsecureRfcommSocketToServiceRecord when opening the serial
     * channel to the adapter.
     */
    private static final UUID OBD_UUID = UUID.fromString("0001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothDevice bluetoothDevice;
    private static BluetoothSocket socket;

    /**
     * Reset to false by every connect and stop, so the first executeUpdate pass on a new socket
     * reruns the reset, echo, line-feed, timeout and protocol sequence.
     */
    static boolean didInit = false;

    /**
     * Pause after each pass, added to however long the commands themselves took.
     */
    private static final int UPDATE_INTERVAL = 200; // ms
    /**
     * Cap on stored samples per live command; adding a 201st sample drops the oldest.
     */
    private static final int MAX_CACHED_VALUES = 200; // number
    /**
     * Live jobs are rerun on every pass: executedUpdate sets each back to NEW afterwards. Loops
     * iterate over copies so other threads can change the list meanwhile.
     */
    static List<ObdCommandJob> liveCommands = Collections.synchronizedList(new ArrayList<ObdCommandJob>());
    /**
     * Both maps are keyed by command name and kept parallel, so index i of a result list matches
     * index i of its date list.
     */
    static Map<String, ArrayList<String>> liveCommandsResults = new ConcurrentHashMap<>();
    static Map<String, ArrayList<Date>> liveCommandsExecutionDate = new ConcurrentHashMap<>();

    /**
     * One-shot status jobs, cleared after the first pass that runs them.
     */
    static List<ObdCommandJob> carStatusCommands = Collections.synchronizedList(new ArrayList<ObdCommandJob>());
    /**
     * Latest status JSON per command name; entries from earlier requests stay until overwritten.
     */
    static Map<String, JSONObject> carStatus = new ConcurrentHashMap<>();

    /**
     * Only one pending status request: a second getCarStatus replaces the callback, and it is
     * fired once and then set to null.
     */
    private JSONObjectCallback carStatusCallback;
    static Date lastCarStatusUpdate;

    /**
     * Limits in units of the speed reading per second; checkDriving scales them by the real gap
     * between samples.
     */
    private double maxAccelerationPerSecond = 4;
    private double maxDecelerationPerSecond = 5;

    /**
     * Loop thread from the latest scheduleUpdate; stop interrupts it, and each scheduleUpdate
     * replaces it with a new one.
     */
    Thread executionThread;

    /**
     * Every logged error is appended here and the whole array is rewritten to storage on each log.
     */
    static JSONArray debugJson = new JSONArray();

    public OBDManager() {
        initNotificationListeners();
    }

    /**
     * Stops any current connection and clears both stored keys, so a cancelled setup leaves no
     * saved device. The flow is device dialog, then protocol dialog, then connect to the chosen
     * address.
     */
    public void setup(final StringCallback callback) {
        stop();

        DefaultsManager.writeStringToFile(null, "CSOBSDevice");
        DefaultsManager.writeStringToFile(null, "CSOBSProtocol");

        getOBDDevice(new SelectionCallback() {
            @Override
            public void onSelect(final BluetoothDevice selectedDevice, String error) {
                // SQError.NoErr is the success marker throughout; any other string is an error
                // message.
                if (error.equals(SQError.NoErr)) {

                    // Saved before the protocol is chosen; connect saves the address again once
                    // the socket opens.
                    DefaultsManager.writeStringToFile(selectedDevice.getAddress(), "CSOBSDevice");

                    // Entry 0 is the "not sure" label, followed by the ObdProtocols names in enum
                    // order. A stored name can therefore be parsed back with valueOf in
                    // executeUpdate.
                    final ArrayList<String> protocols = new ArrayList<String>();
                    protocols.add(Localization.capitalizeEachWord(R.string.not_sure));
                    ObdProtocols[] values = ObdProtocols.values();
                    for (ObdProtocols value : values) {
                        protocols.add(value.name());
                    }

                    SimpleListDialog dialog = new SimpleListDialog();
                    dialog.setCancelable(false);
                    dialog.show(Localization.capitalizeEachWord(R.string.obd_protocol),
                            Localization.capitalizedSentence(R.string.select_obd_protocol_message),
                            protocols, new IntegerCallback() {
                                @Override
                                public void onComplete(Integer selectedIndex) {
                                    if (selectedIndex > 0) {
                                        // index 0 is the "not sure" entry, the rest are protocol names
                                        DefaultsManager.writeStringToFile(protocols.get(selectedIndex), "CSOBSProtocol");
                                    } else {
                                        // Null means executeUpdate sends no SelectProtocolCommand.
                                        DefaultsManager.writeStringToFile(null, "CSOBSProtocol");
                                    }

                                    // Connects by address directly rather than through the
                                    // stored-key lookup.
                                    connect(selectedDevice.getAddress(), new StringCallback() {
                                        @Override
                                        public void onComplete(String error) {
                                            if (callback != null) {
                                                callback.onComplete(error);
                                            }
                                        }
                                    });
                                }
                            });
                } else {
                    // Covers device-list failures and the cancel message from getOBDDevice.
                    if (callback != null) {
                        callback.onComplete(error);
                    }
                }
            }
        });
    }

    /**
     * The device is null whenever the error is anything other than NoErr.
     */
    private interface SelectionCallback {
        void onSelect(BluetoothDevice device, String error);
    }

    /**
     * Asks BluetoothManager for devices and shows them in a list dialog with their names and
     * addresses. Cancelling reports the localized "you canceled" text as the error. A list failure
     * is reported to the callback and also shown to the user through onError.
     */
    private void getOBDDevice(final SelectionCallback selectionCallback) {
        BluetoothManager.getBluetoothDevices(new BluetoothManager.DevicesCallback() {
            @Override
            public void onSelect(final ArrayList<BluetoothDevice> devices, String error) {
                if (error.equals(SQError.NoErr)) {
                    ArrayList<String> devicesNames = new ArrayList<String>();
                    final ArrayList<String> devicesAddress = new ArrayList<String>();
                    for (BluetoothDevice device : devices) {
                        devicesNames.add(device.getName());
                        devicesAddress.add(device.getAddress());
                    }

                    SimpleListDialog dialog = new SimpleListDialog();
                    dialog.setOnCancelCallback(new SQResult() {
                        @Override
                        public void onComplete() {
                            if (selectionCallback != null) {
                                selectionCallback.onSelect(null, Localization.capitalizedSentence(R.string.you_canceled));
                            }
                        }
                    });
                    dialog.show(Localization.capitalizedSentence(R.string.select_OBD), null,
                            devicesNames, devicesAddress, new IntegerCallback() {
                                @Override
                                public void onComplete(Integer selectedIndex) {
                                    if (selectionCallback != null) {
                                        // The index maps straight into devices because the name
                                        // and address lists were built from it in the same order.
                                        selectionCallback.onSelect(devices.get(selectedIndex), SQError.NoErr);
                                    }
                                }
                            });
                } else {
                    if (selectionCallback != null) {
                        selectionCallback.onSelect(null, error);
                    }

                    onError(error);
                }
            }
        });
    }

    /**
     * Queues nine status jobs whose results come back once, through executedUpdate, as a
     * JSONObject keyed by command name with s/r/f/c/e fields. If the socket is already open the
     * jobs are only added to the shared list, and they run on the next pass of an update loop that
     * is already going.
     */
    public void getCarStatus(JSONObjectCallback callback) {
        carStatusCallback = callback;
        List<ObdCommandJob> commands = new ArrayList<>();
        commands.add(new ObdCommandJob(new BarometricPressureCommand()));
        commands.add(new ObdCommandJob(new AmbientAirTemperatureCommand()));
        commands.add(new ObdCommandJob(new FuelLevelCommand()));
        commands.add(new ObdCommandJob(new EngineCoolantTemperatureCommand()));
        commands.add(new ObdCommandJob(new RuntimeCommand()));
        commands.add(new ObdCommandJob(new FuelPressureCommand()));
        commands.add(new ObdCommandJob(new MassAirFlowCommand()));
        commands.add(new ObdCommandJob(new com.github.pires.obd.commands.control.ModuleVoltageCommand()));
        commands.add(new ObdCommandJob(new CommandedEGRCommand()));

        carStatusCommands.addAll(commands);

        if (socket == null || !socket.isConnected()) {
            // Uses the saved device, or runs setup first if none is saved, then starts the update
            // loop.
            connect(new StringCallback() {
                @Override
                public void onComplete(String error) {
                    if (error.equals(SQError.NoErr)) {
                        scheduleUpdate();
                    } else {
                        if (carStatusCallback != null) {
                            carStatusCallback.onComplete(null, error);
                        }

                        // Cleared so that no later pass fires it.
                        carStatusCallback = null;
                    }
                }
            });
        }
    }

    /**
     * When already connected it only resets the live job list and reports NoErr at once, relying
     * on the loop already running. Otherwise it connects first and starts a new loop.
     */
    public void startLiveMonitoring(final StringCallback callback) {
        if (socket == null || !socket.isConnected()) {
            connect(new StringCallback() {
                @Override
                public void onComplete(String error) {
                    if (error.equals(SQError.NoErr)) {
                        initLiveCommands();
                        scheduleUpdate();
                    }

                    if (callback != null) {
                        callback.onComplete(error);
                    }
                }
            });
        } else {
            initLiveCommands();

            if (callback != null) {
                callback.onComplete(SQError.NoErr);
            }
        }
    }

    /**
     * Connects with the saved address if there is one; otherwise it runs setup and, on success,
     * connects again with the address setup just stored.
     */
    private void connect(final StringCallback callback) {
        if (DefaultsManager.readStringFromFile("CSOBSDevice") != null) {
            connect(DefaultsManager.readStringFromFile("CSOBSDevice"), callback);
        } else {
            setup(new StringCallback() {
                @Override
                public void onComplete(String error) {
                    if (error.equals(SQError.NoErr)) {
                        connect(DefaultsManager.readStringFromFile("CSOBSDevice"), callback);
                    } else {
                        if (callback != null) {
                            callback.onComplete(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Waits for Bluetooth to be enabled. The blocking socket.connect then runs on the AsyncTask
     * pool, and the callback is always posted back to the UI thread.
     */
    private void connect(final String deviceAddress, final StringCallback callback) {
        BluetoothManager.enableBluetooth(new StringCallback() {
            @Override
            public void onComplete(final String error) {
                if (error.equals(SQError.NoErr)) {
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            String errorMessage = SQError.NoErr;
                            try {
                                // Closes any previous socket, interrupts the previous loop and
                                // clears liveCommands, which is why callers add the live jobs back
                                // after connecting.
                                stop();

                                bluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
                                socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(OBD_UUID);
                                socket.connect();
                                // Forces the adapter init sequence on the next pass over this new
                                // socket.
                                didInit = false;

                                DefaultsManager.writeStringToFile(deviceAddress, "CSOBSDevice");
                            } catch (Exception e) {
                                // With a null socket, executeCommand skips every job instead of
                                // writing to a dead stream.
                                socket = null;
                                errorMessage = e.getMessage();
                            }

                            if (!errorMessage.equals(SQError.NoErr)) {
                                onError(errorMessage);
                            }


                            final String finalError = errorMessage;
                            AppSettings.getDefaultActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onComplete(finalError);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onComplete(error);
                    }
                }
            }
        });
    }

    /**
     * Each call starts a new thread that loops until it is interrupted. An interrupt during sleep,
     * or any exception thrown out of executeUpdate, ends the loop silently.
     */
    private void scheduleUpdate() {
        executionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        executeUpdate();
                        Thread.sleep(UPDATE_INTERVAL);
                    }
                } catch (Exception e) {
                    // Ignore it for now
                }

            }
        });

        executionThread.start();
    }

    /**
     * Runs one full pass synchronously on the calling thread, normally the loop thread from
     * scheduleUpdate.
     */
    public void executeUpdate() {
        if (!didInit) {
            executeCommand(new ObdCommandJob(new ObdResetCommand()));

            try {
                // Gives the adapter time to come back after the reset before the next commands are
                // sent. If interrupted, the flag is restored so the loop exits after this pass.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

            executeCommand(new ObdCommandJob(new EchoOffCommand()));
            executeCommand(new ObdCommandJob(new LineFeedOffCommand()));

            // 250 / 2 = 125 is the value passed to TimeoutCommand.
            int time = 250 / 2;
            executeCommand(new ObdCommandJob(new TimeoutCommand(time)));

            String protocol = DefaultsManager.readStringFromFile("CSOBSProtocol");
            if (protocol != null) {
                // Only names written by setup from ObdProtocols.values() are stored, so valueOf
                // can parse them.
                executeCommand(new ObdCommandJob(new SelectProtocolCommand(ObdProtocols.valueOf(protocol))));
            }

            // Set even if some init command failed, because executeCommand records failures on the
            // job instead of throwing.
            didInit = true;
        }

        // Status jobs run before live jobs, and each loop works on a copy of its list.
        for (ObdCommandJob command : new ArrayList<>(carStatusCommands)) {
            executeCommand(command);
        }

        for (ObdCommandJob command : new ArrayList<>(liveCommands)) {
            executeCommand(command);
        }

        executedUpdate();
    }

    /**
     * Only jobs in state NEW are sent; they move to RUNNING and then to FINISHED, or to an error
     * state. A null socket returns early and leaves the job NEW, so it is tried again on a later
     * pass.
     */
    private void executeCommand(ObdCommandJob command) {
        if (command == null || command.getCommand() == null || socket == null) {
            return;
        }

        try {
            if (command.getState().equals(ObdCommandJob.ObdCommandJobState.NEW)) {
                command.setState(ObdCommandJob.ObdCommandJobState.RUNNING);
                if (socket.isConnected()) {
                    command.getCommand().run(socket.getInputStream(), socket.getOutputStream());
                    command.setState(ObdCommandJob.ObdCommandJobState.FINISHED);
                } else {
                    command.setState(ObdCommandJob.ObdCommandJobState.EXECUTION_ERROR);
                }
            }
        } catch (Exception e) {
            // Exceptions are matched by exact class, so a subclass of these types matches no
            // branch: the job keeps RUNNING and only the message is recorded.
            if (e.getClass().equals(UnsupportedOperationException.class)) {
                command.setState(ObdCommandJob.ObdCommandJobState.NOT_SUPPORTED);
            } else if (e.getClass().equals(IOException.class)) {
                if (e.getMessage().toLowerCase().contains("broken pipe")) {
                    command.setState(ObdCommandJob.ObdCommandJobState.BROKEN_PIPE);
                    // Captured before connect, because the stop inside connect clears
                    // liveCommands.
                    final boolean liveMonitoring = !liveCommands.isEmpty();
                    connect(new StringCallback() {
                        @Override
                        public void onComplete(String error) {
                            // the reconnect stopped the updates and cleared the live commands: what ran goes on
                            if (error.equals(SQError.NoErr)) {
                                if (liveMonitoring) {
                                    initLiveCommands();
                                }
                                // Starts a fresh loop, since the reconnect's stop interrupted the
                                // old one.
                                scheduleUpdate();
                            }
                        }
                    });
                } else {
                    command.setState(ObdCommandJob.ObdCommandJobState.EXECUTION_ERROR);
                }
            } else if (e.getClass().equals(NoDataException.class)) {
                command.setState(ObdCommandJob.ObdCommandJobState.NO_DATA);
            }

            // Recorded for every caught exception and reported under the "e" key of the status
            // JSON.
            command.executionError = e.getMessage();
        }
    }

    private void executedUpdate() {
        // A status batch counts as run once its first job has left NEW. All of its jobs are then
        // serialized, whatever state each one ended in.
        if (carStatusCommands.size() > 0 && carStatusCommands.get(0).getState() != ObdCommandJob.ObdCommandJobState.NEW) {
            lastCarStatusUpdate = new Date();

            for (ObdCommandJob command : new ArrayList<>(carStatusCommands)) {
                JSONObject jobJson = new JSONObject();
                try {
                    // s is the job state, r the raw result, f the formatted result, c the
                    // calculated result and e the error. Nulls become JSONObject.NULL so every key
                    // is present.
                    jobJson.put("s", command.getState());
                    jobJson.put("r", command.getCommand().getResult() != null ? command.getCommand().getResult() : JSONObject.NULL);
                    jobJson.put("f", command.getCommand().getFormattedResult() != null ? command.getCommand().getFormattedResult() : JSONObject.NULL);
                    jobJson.put("c", command.getCommand().getCalculatedResult() != null ? command.getCommand().getCalculatedResult() : JSONObject.NULL);
                    jobJson.put("e", command.executionError != null ? command.executionError : JSONObject.NULL);
                } catch (Exception e) {

                }

                carStatus.put(command.getCommand().getName(), jobJson);
            }

            // Emptying the list is what lets the UI-thread block below deliver the status
            // callback.
            carStatusCommands.clear();
        }

        if (liveCommands.size() > 0) {
            for (ObdCommandJob command : new ArrayList<>(liveCommands)) {
                ArrayList<String> stats = liveCommandsResults.get(command.getCommand().getName());
                ArrayList<Date> execDates = liveCommandsExecutionDate.get(command.getCommand().getName());

                if (stats == null) {
                    stats = new ArrayList<>();
                }

                if (execDates == null) {
                    execDates = new ArrayList<>();
                }

                // Only FINISHED results are appended to the history, but every live job is set
                // back to NEW so it runs again next pass.
                if (command.getState() == ObdCommandJob.ObdCommandJobState.FINISHED) {
                    stats.add(command.getCommand().getCalculatedResult());
                    execDates.add(new Date());

                    if (stats.size() > MAX_CACHED_VALUES) {
                        // delete it (circular)
                        execDates.remove(0);
                        // Worked example: with 200 samples stored, the 201st gives size 201 > 200,
                        // so index 0 is dropped from both lists and they are back to 200, still
                        // aligned.
                        stats.remove(0);
                    }

                    liveCommandsResults.put(command.getCommand().getName(), stats);
                    liveCommandsExecutionDate.put(command.getCommand().getName(), execDates);
                }

                command.setState(ObdCommandJob.ObdCommandJobState.NEW);
            }
        } else {
            // With no live jobs the connection is closed and the loop interrupted, so a
            // status-only request runs one pass and then disconnects.
            stop();
        }

        AppSettings.getDefaultActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (carStatusCallback != null) {
                    // The callback fires only once no status jobs remain queued.
                    if (carStatusCommands.size() == 0) {
                        String error = SQError.NoErr;
                        JSONObject statusJson = null;
                        try {
                            statusJson = new JSONObject(carStatus);
                        } catch (Exception e) {
                            error = Localization.capitalizedSentence(R.string.unexpected_error);
                        }
                        carStatusCallback.onComplete(statusJson, error);
                        carStatusCallback = null;
                    }
                }

                checkDriving();
            }
        });
    }

    /**
     * Takes the newest speed sample and walks back to the most recent earlier sample between 1 and
     * 2 seconds older. It compares the per-second change with the limits scaled by that gap.
     * Example: 50 then 62 over 1.5 s gives 12 / 1.5 = 8, which is above 4 × 1.5 = 6, so an
     * acceleration warning is shown. 50 then 40 gives -6.67, which is not below -7.5, so nothing
     * is shown.
     */
    private void checkDriving() {
        if (liveCommandsResults.size() > 0) {
            try {

                ArrayList<Date> dates = liveCommandsExecutionDate.get(AvailableCommandNames.SPEED.getValue());
                Date lastDate = dates.get(dates.size() - 1);
                Date previousDate = null;

                for (int i = dates.size() - 2; i >= 0; i--) {
                    previousDate = dates.get(i);
                    if (lastDate.getTime() - previousDate.getTime() > 1000 && lastDate.getTime() - previousDate.getTime() < 2000) {
                        ArrayList<String> spStats = liveCommandsResults.get(AvailableCommandNames.SPEED.getValue());
                        double diffSec = (lastDate.getTime() - previousDate.getTime()) / 1000.0;
                        // Indexing the result list by dates.size() relies on executedUpdate adding
                        // and removing results and dates together.
                        double valueChange = (new Double(spStats.get(dates.size() - 1)) - new Double(spStats.get(i))) / diffSec;
                        double maxAcceleration = maxAccelerationPerSecond * diffSec;
                        double maxDeceleration = maxDecelerationPerSecond * diffSec;

                        if (valueChange > maxAcceleration) {
                            GlobalNotifier.displayWarningMessage("Driving Incident : " + valueChange + " acceleration");
                        }

                        if (valueChange < maxDeceleration * -1) {
                            GlobalNotifier.displayWarningMessage("Driving Incident : " + Math.abs(valueChange) + " deceleration");
                        }

                        // Only the first qualifying earlier sample is compared.
                        break;
                    }

                }
            } catch (Exception e) {

            }
        }

        // Posts the latest speed, RPM and load strings under CSOBDLiveUpdate. If any of the three
        // has no history yet, the exception skips the post for that pass.
        try {
            JSONObject statusJson = new JSONObject();

            if (liveCommandsResults.size() > 0) {
                ArrayList<String> spStats = liveCommandsResults.get(AvailableCommandNames.SPEED.getValue());
                statusJson.put("speed", spStats.get(spStats.size() - 1));

                ArrayList<String> rpmStats = liveCommandsResults.get(AvailableCommandNames.ENGINE_RPM.getValue());
                statusJson.put("rpm", rpmStats.get(rpmStats.size() - 1));

                ArrayList<String> loadStats = liveCommandsResults.get(AvailableCommandNames.ENGINE_LOAD.getValue());
                statusJson.put("load", loadStats.get(loadStats.size() - 1));

                NotificationCenter.postNotificationWithJsonObject(NotificationCenter.CSOBDLiveUpdate, statusJson);
            }

        }catch (Exception e){

        }

    }

    /**
     * Replaces the list with fresh NEW jobs for speed, RPM and load, whose names are the keys
     * checkDriving reads. The result maps are not cleared, so earlier history carries on.
     */
    public void initLiveCommands() {
        liveCommands.clear();
        liveCommands.add(new ObdCommandJob(new SpeedCommand()));
        liveCommands.add(new ObdCommandJob(new RPMCommand()));
        liveCommands.add(new ObdCommandJob(new LoadCommand()));
    }

    /**
     * Errors from closing the socket are ignored. Queued status jobs, cached results and histories
     * are left untouched.
     */
    public void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            // Ignore it
        }

        socket = null;
        liveCommands.clear();
        didInit = false;

        if (executionThread != null) {
            executionThread.interrupt();
        }
    }

    /**
     * Logs the message and shows it to the user, both on the UI thread, so it can be called from
     * background threads.
     */
    private void onError(final String errorString) {
        AppSettings.getDefaultActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(errorString);
                GlobalNotifier.displayUserMessage(Localization.capitalizeEachWord(R.string.obd_error), errorString);
            }
        });
    }

    /**
     * Appends to debugJson and rewrites the whole array to the user file "obddebug". Any storage
     * error is swallowed.
     */
    private void log(final String logMessage) {
        AppSettings.getDefaultActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    debugJson.put(logMessage);
                    DefaultsManager.writeUserStringToFile("obddebug", debugJson.toString());
                }catch (Exception e){

                }
            }
        });
    }

    private void initNotificationListeners() {

    }
}
