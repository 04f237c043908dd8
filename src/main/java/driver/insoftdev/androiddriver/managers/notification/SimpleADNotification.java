/*
 * Handles one automatic-dispatch job offer. The constructor reads the accept timeout, the ordered
 * queue of driver-to-car entries and the booking from the notification JSON. schedule() then
 * decides whether this device shows the offer dialog, and when. Each queued driver gets an equal
 * slice of the timeout, so the logged-in driver waits its queue index times that slice, counted by
 * a one-second CountDownTimer. The dialog's answer updates the booking status through JobManager
 * and is reported through the BoolCallback given to schedule(). Removing drivers ahead in the
 * queue shortens the wait, and cancel() stops the timer and dismisses the dialog.
 */
package driver.insoftdev.androiddriver.managers.notification;

import android.os.CountDownTimer;
import android.util.Log;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.interfaces.BoolCallback;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.booking.Booking;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.notenums.CSBookingStatus;
import driver.insoftdev.androiddriver.model.notenums.CSDispatch;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.userInterface.dialogs.SimpleJobNotificationDialog;
import driver.insoftdev.androiddriver.userInterface.taximeter.LiveJobDialogFragment;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleADNotification {

    public Booking_Obj booking = null;
    private SimpleJobNotificationDialog dialog;
    private BoolCallback acceptedCallback;
    /**
     * Reset in the constructor; schedule() subtracts the whole seconds elapsed since then from
     * acceptTimeout.
     */
    private Date receivedDate = new Date();
    /**
     * Seconds into the countdown after which this driver's dialog opens. The timer reads it on
     * every tick, so recomputing it changes a countdown that is already running.
     */
    private int triggerTime = 0;
    /**
     * Seconds the queue has to accept the job.
     */
    private int acceptTimeout = 15;
    /**
     * Queue in the order of the DriverToCar array; a driver's index decides when its turn comes.
     */
    private ArrayList<ADDriverDetails> driverDetails;
    /**
     * Entry of the logged-in driver. It stays null when nobody is logged in or the driver is not
     * listed.
     */
    private ADDriverDetails currentDriver;

    public SimpleADNotification(JSONObject notification_data) {
        receivedDate = new Date();
        driverDetails = new ArrayList<>();
        try {
            // load timeout time
            JSONObject adRule = notification_data.getJSONObject("AdRule");
            acceptTimeout = adRule.getInt("acceptJobTimeout");
        } catch (Exception e) {
            // A missing AdRule, a missing key or a non-integer value all fall back to 15 seconds.
            acceptTimeout = 15; //default value
        }

        // A failure part-way keeps the entries parsed so far and leaves booking null, which
        // schedule() reports as a decline.
        try {
            //load driver details
            JSONArray dY2Car = notification_data.getJSONArray("DriverToCar");
            for (int i = 0; i < dY2Car.length(); i++) {
                JSONObject driverToCar = dY2Car.getJSONObject(i);
                ADDriverDetails dt = CustomGson.get().fromJson(driverToCar.toString(), ADDriverDetails.class);
                driverDetails.add(dt);
                // If several entries match the logged-in driver's id, the last one becomes
                // currentDriver.
                if (AccountManager.getInstance().isLogged() && AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car.equals(dt.id_driver_to_car)) {
                    currentDriver = dt;
                }
            }

            //load booking
            Booking gsonBook = CustomGson.get().fromJson(notification_data.getJSONObject("Booking").toString(), Booking.class);
            if (gsonBook != null) {
                booking = new Booking_Obj();
                booking.Booking = gsonBook;
            }
        } catch (Exception e) {
            Log.w("ad-error", "e.getMessage())");
        }
    }

    public void schedule(BoolCallback bookingAccepted) {
        acceptedCallback = bookingAccepted;
        // The id passed in must not be null. A driver absent from the queue gets an immediate
        // false.
        if (getDriverFromQueue(AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car) != null) {
            if (booking != null) {
                //adjust our schedule to notification received time
                int sinceReceived = Math.round((new Date().getTime() - receivedDate.getTime()) / 1000);
                acceptTimeout -= sinceReceived;
                rescheduleDisplayTimer();
            } else {
                if (acceptedCallback != null) {
                    acceptedCallback.onComplete(false);
                }
            }
        } else {
            //driver is not a part of the queue
            if (acceptedCallback != null) {
                acceptedCallback.onComplete(false);
            }
        }
    }

    private void showDialog(int timeToAccept) {
        // Stopping the countdown first keeps later ticks from opening another dialog.
        if (displayTimer != null) {
            displayTimer.cancel();
            displayTimer = null;
        }
        dialog = new SimpleJobNotificationDialog(AppSettings.getDefaultContext());
        dialog.setAutomaticDispatch(true);
        dialog.show(booking, AppSettings.getInstance().CSDialogOptionsAD, timeToAccept, (selectedOption, decline) -> {
                    if (decline) {
                        if (acceptedCallback != null) {
                            acceptedCallback.onComplete(false);
                        }
                    } else {
                        String bookingStatus = selectedOption.action;
                        // The decline option is sent to the server as the Unallocated status
                        // rather than as its own action.
                        if (selectedOption.action.equals(NotificationTemplate.ScreenDecline)) {
                            bookingStatus = "Unallocated";
                        }
                        // Actions that are not valid booking statuses skip the server update but
                        // are still reported through the callback.
                        if (CSBookingStatus.validStatus(bookingStatus)) {
                            String newStatus = bookingStatus;
                            JobManager.getInstance().updateDispatchedBooking(booking, newStatus, CSDispatch.Automatic, (booking, error) -> {
                                if (error.equals(SQError.NoErr)) {
                                    //send driver to the live job view, if status is AUTO start driving status
                                    if (newStatus.equals(AppSettings.getInstance().CSAutoStartTaximeterStatus)) {
                                        new LiveJobDialogFragment(booking).show();
                                    }
                                }
                            });
                        }
                        if (acceptedCallback != null) {
                            //report acceptance unless the decline option was chosen
                            acceptedCallback.onComplete(!selectedOption.action.equals(NotificationTemplate.ScreenDecline));
                        }
                    }
                    return null;
                }
        );
        dialog.setTitle(Localization.capitalizeEachWord(R.string.automatic_dispatch_job));
    }

    CountDownTimer displayTimer;

    private void rescheduleDisplayTimer() {

        if (dialog != null) { //do not reschedule display if we are already displaying the dialog
            return;
        }

        if (currentDriver != null && driverDetails.size() > 0) {
            // With 12 s left, 3 queued drivers and our index 2, the trigger is (12 / 3) * 2 = 8 s.
            // Integer division gives a slice of 0 when there are more drivers than seconds.
            triggerTime = (acceptTimeout / driverDetails.size()) * driverDetails.indexOf(currentDriver);
            // The first driver in the queue, or any driver whose slice rounds to zero, sees the
            // dialog at once with the whole remaining timeout.
            if (triggerTime == 0) {
                showDialog(acceptTimeout);
            } else {
                // An existing countdown is not restarted; it picks up the new triggerTime on its
                // next tick.
                if (displayTimer == null) {
                    displayTimer = new CountDownTimer(acceptTimeout * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            Long remaining = millisUntilFinished / 1000;
                            Long elapsed = acceptTimeout - remaining;
                            // With a trigger of 8 and a 12 s timeout, 4 s remaining gives 8
                            // elapsed, which does not open the dialog. 3 s remaining gives 9
                            // elapsed, which opens it with 3 s to accept.
                            if (elapsed > triggerTime) {
                                showDialog(remaining.intValue());
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Reached only if no dialog opened, because showDialog cancels the
                            // timer. The driver's turn has passed, so it reports a decline.
                            displayTimer = null;
                            //autodecline
                            if (acceptedCallback != null) {
                                acceptedCallback.onComplete(false);
                            }
                        }
                    };
                    displayTimer.start();
                }
            }
        } else {
            // No matching driver or an empty queue is treated as a decline.
            if (acceptedCallback != null) {
                acceptedCallback.onComplete(false);
            }
        }
    }

    public void removeDriverFromQueue(Integer driverToCarId) {
        if (driverToCarId == null) return; //no driverToCarId passed as parameter, we will not eliminate.
        ADDriverDetails driverForDelete = null;
        for (ADDriverDetails dd : driverDetails) {
            // The logged-in driver's own entry is never removed, so it stays in the list for the
            // trigger calculation.
            if (!dd.id_driver_to_car.equals(currentDriver.id_driver_to_car)) {
                if (driverToCarId.equals(dd.id_driver_to_car)) {
                    driverForDelete = dd;
                    break;
                }
            }
        }
        if (driverForDelete != null) {
            // With 12 s and 3 drivers, removing one ahead of us moves our index from 2 to 1, so
            // the trigger drops from 8 to (12 / 2) * 1 = 6.
            driverDetails.remove(driverForDelete);
            if (dialog == null) {
                rescheduleDisplayTimer(); //reschedule trigger time to recalculate how long to wait for this driver
            }
        }
    }

    /**
     * Returns the first entry with this id, or null if none matches. The id must not be null.
     */
    public ADDriverDetails getDriverFromQueue(Integer driverToCarId) {
        ADDriverDetails driverDetails1 = null;
        for (ADDriverDetails dd : driverDetails) {
            if (driverToCarId.equals(dd.id_driver_to_car)) {
                driverDetails1 = dd;
                break;
            }
        }
        return driverDetails1;
    }

    public boolean isShowing() {
        // dialog is never cleared in this class, so this stays true after the dialog is dismissed
        // or cancelled.
        return dialog != null;
    }

    public void cancel() {
        cancel(null);
    }

    /**
     * The message appears only when a dialog was open. The callback is not called here.
     */
    public void cancel(String message) {
        if (displayTimer != null) {
            displayTimer.cancel();
            displayTimer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            if (message != null) {
                GlobalNotifier.displayInfoMessage(message);
            }
        }
    }
}
