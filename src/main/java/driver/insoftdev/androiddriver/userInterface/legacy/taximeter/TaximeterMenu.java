/*
 * Builds and drives an on-screen taximeter panel: five digital readouts (price, distance, minutes,
 * current and average speed) and five buttons inside a black LinearLayout centred in this
 * RelativeLayout. buildWithStyle must run first because it creates every label and button.
 * setParentView must run before any button is pressed or updateUIForBooking is called, since they
 * read the parent fragment's attached booking, route-only flag, tracking history and
 * server-booking flag. updateUIForBooking fills the readouts and button states from a booking and
 * its tracking points. The buttons call into LocalJobManager and JobManager to toggle waiting
 * time, advance the booking status or show more actions, while a shared CountDownTimer repaints
 * the waiting time about once per second.
 */
package driver.insoftdev.androiddriver.userInterface.legacy.taximeter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.BookingPriceCallback;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.TrackingPoint;
import driver.insoftdev.androiddriver.model.enums.PriceSource;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;

import java.util.ArrayList;

public class TaximeterMenu extends RelativeLayout {

    /**
     * Layout choices for buildWithStyle: the double style pairs each readout with a button on five
     * rows, and any other value stacks all ten views in one column.
     */
    public static final int ColumnStyleDouble = 1;
    public static final int ColumnStyleSingle = 2;
    public int columnStyle = ColumnStyleDouble;
    public static final int PositionLeft = 1;
    public static final int PositionRight = 2;
    public int position = PositionLeft;

    private DigiTextView priceLabel;
    private DigiTextView distanceLabel;
    private DigiTextView minutesLabel;
    private DigiTextView currentSpeedLabel;
    private DigiTextView averageSpeedLabel;

    private TaximeterButton statusButton;
    private TaximeterButton destinationButton;
    private TaximeterButton pauseButton;
    private TaximeterButton moreButton;
    private TaximeterButton backButton;

    /**
     * Owning dialog fragment, used for the attached booking, routeOnly, trackingHistory,
     * isServerBooking, loading indicators, destination selection and dismissal.
     */
    TaximeterDialogFragment parentView;

    /**
     * One-shot one-second timer that reschedules itself while waiting time is shown. It is null
     * when no waiting refresh is pending.
     */
    CountDownTimer updateTimer;

    public TaximeterMenu(Context context) {
        this(context, null);
    }

    public TaximeterMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaximeterMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept for the child views made in buildWithStyle and createRow; buttons are made with
        // AppSettings' default context instead.
        this.context = context;
    }

    public void setParentView(TaximeterDialogFragment newParentView) {
        parentView = newParentView;
    }

    Context context;

    /**
     * Rebuilds the whole panel from scratch: old children are removed, new labels and buttons get
     * fresh view IDs and click handlers, and the column layout is added at width by height,
     * centred. Label and button fields are replaced, so values must be filled again by
     * updateUIForBooking.
     */
    public void buildWithStyle(int columnStyle, int width, int height) {
        this.removeAllViews();
        this.columnStyle = columnStyle;
        // Zero height with weight 1 lets every row take an equal share of the vertical layout's
        // weight sum.
        LinearLayout.LayoutParams params_row = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0);
        params_row.weight = 1;
        // Zero width with weight 1 gives each item half of a row, whose weight sum is 2.
        LinearLayout.LayoutParams params_row_item = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params_row_item.weight = 1;
        // Used for buttons in the single-column style, with margins scaled from the fragment's
        // padding unit.
        LinearLayout.LayoutParams params_single_row = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params_single_row.weight = 1;
        params_single_row.bottomMargin = TaximeterDialogFragment.TaximeterPadding;
        params_single_row.setMarginStart(TaximeterDialogFragment.TaximeterPadding * 2);
        params_single_row.setMarginEnd(TaximeterDialogFragment.TaximeterPadding * 2);
        params_single_row.topMargin = TaximeterDialogFragment.TaximeterPadding * 2;
        LinearLayout.LayoutParams params_single_row_item = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params_single_row_item.weight = 1;
        params_single_row_item.bottomMargin = TaximeterDialogFragment.TaximeterPadding;
        params_single_row_item.topMargin = TaximeterDialogFragment.TaximeterPadding * 3;
        params_single_row_item.setMarginStart(TaximeterDialogFragment.TaximeterPadding * 2);
        params_single_row_item.setMarginEnd(TaximeterDialogFragment.TaximeterPadding * 2);
        priceLabel = new DigiTextView(context);
        priceLabel.setId(Utilities.getNextViewID());
        // Unit and currency symbols are read from AppSettings at build time, so a changed setting
        // shows only after the panel is rebuilt.
        priceLabel.setTitle(
                Localization.capitalizedSentence(R.string.price_in_currency_symbol) + " " + AppSettings.getInstance().CSLocalizationCurrencyCode);
        distanceLabel = new DigiTextView(context);
        distanceLabel.setId(Utilities.getNextViewID());
        distanceLabel.setTitle(
                Localization.capitalizedSentence(R.string.distance_in) + " " + AppSettings.getInstance().CSUnitSystemSymbol);
        minutesLabel = new DigiTextView(context);
        minutesLabel.setId(Utilities.getNextViewID());
        minutesLabel.setTitle(Localization.capitalizedSentence(R.string.minutes));
        currentSpeedLabel = new DigiTextView(context);
        currentSpeedLabel.setId(Utilities.getNextViewID());
        currentSpeedLabel.setTitle(
                Localization.capitalizedSentence(R.string.current) + " " + AppSettings.getInstance().CSUnitSystemSymbol + "/h ");
        averageSpeedLabel = new DigiTextView(context);
        averageSpeedLabel.setId(Utilities.getNextViewID());
        averageSpeedLabel.setTitle(
                Localization.capitalizedSentence(R.string.average) + " " + AppSettings.getInstance().CSUnitSystemSymbol + "/h ");
        statusButton = createButtonWithTitle(Localization.capitalizedSentence(R.string.status));
        destinationButton = createButtonWithTitle(Localization.capitalizedSentence(R.string.destination));
        pauseButton = createButtonWithTitle(Localization.capitalizedSentence(R.string.pause));
        moreButton = createButtonWithTitle(Localization.capitalizedSentence(R.string.more));
        backButton = createButtonWithTitle(Localization.capitalizedSentence(R.string.back));
        destinationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDestination();
            }
        });
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTaximeter();
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayOtherActions();
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops the timer from calling updateWaitingTimeButton after the
                // dialog is gone.
                if (updateTimer != null) {
                    updateTimer.cancel();
                }
                parentView.dismiss();
            }
        });

        // The weight sum equals the number of stacked weight-1 children: five rows in double
        // style, ten views in single style. For example, with height 500 in single style each slot
        // gets about 50 px before margins.
        int splitColumnsNo = 5;

        if (columnStyle != ColumnStyleDouble) {

            splitColumnsNo = 10;
        }

        LinearLayout layout = new LinearLayout(context);
        layout.setId(Utilities.getNextViewID());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setWeightSum(splitColumnsNo);
        // Each row puts a readout on the left and its matching button on the right.
        if (columnStyle == ColumnStyleDouble) {
            LinearLayout row1 = createRow();
            LinearLayout row2 = createRow();
            LinearLayout row3 = createRow();
            LinearLayout row4 = createRow();
            LinearLayout row5 = createRow();
            row1.addView(priceLabel, params_row_item);
            row1.addView(statusButton, params_single_row_item);
            layout.addView(row1, params_row);
            row2.addView(distanceLabel, params_row_item);
            row2.addView(destinationButton, params_single_row_item);
            layout.addView(row2, params_row);
            row3.addView(minutesLabel, params_row_item);
            row3.addView(pauseButton, params_single_row_item);
            layout.addView(row3, params_row);
            row4.addView(currentSpeedLabel, params_row_item);
            row4.addView(moreButton, params_single_row_item);
            layout.addView(row4, params_row);
            row5.addView(averageSpeedLabel, params_row_item);
            row5.addView(backButton, params_single_row_item);
            layout.addView(row5, params_row);
        } else {
            // Readouts come first, then the five buttons with their extra margins.
            layout.addView(priceLabel, params_row);
            layout.addView(distanceLabel, params_row);
            layout.addView(minutesLabel, params_row);
            layout.addView(currentSpeedLabel, params_row);
            layout.addView(averageSpeedLabel, params_row);
            layout.addView(statusButton, params_single_row);
            layout.addView(destinationButton, params_single_row);
            layout.addView(pauseButton, params_single_row);
            layout.addView(moreButton, params_single_row);
            layout.addView(backButton, params_single_row);
        }

        layout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams paramsbr = new RelativeLayout.LayoutParams(width, height);
        // -1 is RelativeLayout.TRUE, so the layout is centred inside this view.
        paramsbr.addRule(CENTER_IN_PARENT, -1);
        addView(layout, paramsbr);
    }

    /**
     * Makes a centred, unpadded button with white text on the controls colour.
     */
    private TaximeterButton createButtonWithTitle(String string) {
        TaximeterButton button = new TaximeterButton(AppSettings.getDefaultContext());
        button.setText(string);
        button.setId(Utilities.getNextViewID());
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setTextColor(Color.WHITE);
        ColorManager.setViewColor(button, ColorManager.controlsColor);
        return button;
    }

    /**
     * Switches all five buttons together, used while a status update is in flight.
     */
    private void setButtonsEnabled(boolean status) {
        enableButton(statusButton, status);
        enableButton(pauseButton, status);
        enableButton(moreButton, status);
        enableButton(backButton, status);
        enableButton(destinationButton, status);
    }

    /**
     * Disabled buttons turn gray. The text colour is set back to white after each recolour.
     */
    private void enableButton(TaximeterButton button, boolean enabled) {
        if (enabled) {
            ColorManager.setViewColor(button, ColorManager.controlsColor);
        } else {
            ColorManager.setViewColor(button, Color.GRAY);
        }
        button.setEnabled(enabled);
        button.setTextColor(Color.WHITE);
    }

    /**
     * Horizontal row with weight sum 2, holding one readout and one button.
     */
    private LinearLayout createRow() {
        LinearLayout row1 = new LinearLayout(context);
        row1.setId(Utilities.getNextViewID());
        row1.setOrientation(LinearLayout.HORIZONTAL);
        row1.setWeightSum(2);
        row1.setBackgroundColor(Color.BLACK);
        return row1;
    }

    public void setPosition(int newposition) {
        position = newposition;
    }

    /**
     * Refreshes readouts and button states from the booking. Current and average speed are left
     * unchanged when the tracking data does not allow a value, so earlier values stay on screen.
     */
    public void updateUIForBooking(Booking_Obj sBooking) {
        ArrayList<TrackingPoint> sortedTracks = new ArrayList<>();
        // Route-only mode uses the history held by the fragment. Otherwise the local job manager's
        // stored history for this booking is used.
        BookingDriverTrackingHistory history = parentView.routeOnly
                ? parentView.trackingHistory
                : LocalJobManager.getInstance().getBookingTrackingHistory(sBooking, false);
        if (history != null && history.trackingDetails != null) {
            // When the combined history list is empty, the per-status lists are joined in workflow
            // order (DOW, DAP, POB, Done, Cancelled), so the last element is the latest recorded
            // point.
            if (history.trackingDetails.history.size() == 0) {
                sortedTracks.addAll(history.trackingDetails.DOW);
                sortedTracks.addAll(history.trackingDetails.DAP);
                sortedTracks.addAll(history.trackingDetails.POB);
                sortedTracks.addAll(history.trackingDetails.Done);
                sortedTracks.addAll(history.trackingDetails.Cancelled);
            } else {
                sortedTracks.addAll(history.trackingDetails.history);
            }
        }
        TrackingPoint lastPoint = null;
        if (sortedTracks.size() > 0) {
            lastPoint = sortedTracks.get(sortedTracks.size() - 1);
        }
        // The last point's speed is cut to whole metres per second before conversion, for example
        // 12.9 becomes 12. Route-only mode always shows not available, and with no point outside
        // route-only the old value stays.
        if (lastPoint != null && !parentView.routeOnly) {
            currentSpeedLabel.setValue(Utilities.getSpeedFromMPS(new Double(lastPoint.speed.intValue()), AppSettings.getInstance().CSUnitSystem));
        } else if (parentView.routeOnly) {
            currentSpeedLabel.setNotAvailable();
        }
        double average = 0.0;

        // Averaging needs more than three points. Example: speeds 10.7, 12, 8, 9 sum as 10+12+8+9
        // = 39, then 39/4 = 9.75 m/s before unit conversion. A point whose speed throws adds
        // nothing but still counts in the divisor.
        if (sortedTracks.size() > 3) {
            for (TrackingPoint point : sortedTracks) {
                try {
                    average += point.speed.intValue();
                } catch (Exception e) {
                }
            }
            average = average / sortedTracks.size();
            averageSpeedLabel.setValue(Utilities.getSpeedFromMPS(new Double(average), AppSettings.getInstance().CSUnitSystem));
        }
        // An unfinished booking without a dropoff gets a locally computed price through a
        // callback. Otherwise a positive cash amount is shown, and failing both the price reads
        // N/A.
        if (!sBooking.Booking.status.equals("Done") && sBooking.hasNoDropoff()) {
            LocalJobManager.getInstance().fetchPrice(parentView.attachedBooking, PriceSource.Local, new BookingPriceCallback() {
                @Override
                public void onComplete(Booking_Obj onCompleteBooking, String error) {
                    // Any error other than NoErr marks the price as not available instead of
                    // showing a stale total.
                    if (error.equals(SQError.NoErr)) {
                        priceLabel.setValue(onCompleteBooking.BookingCharge.total_journey);
                    } else {
                        priceLabel.setNotAvailable();
                    }
                }
            });
        } else if (!(sBooking.BookingCharge.cash == null) && new Double(sBooking.BookingCharge.cash.doubleValue()) > 0) {
            priceLabel.setValue(sBooking.BookingCharge.cash);
        } else {
            priceLabel.setValue(Localization.capitalizedSentence(R.string.N_A));
        }
        // The distance is hidden only when the setting asks for it and the booking has a dropoff.
        if (AppSettings.getInstance().CSHideBookingDistance && !sBooking.hasNoDropoff()) {
            distanceLabel.setValue(Localization.capitalizedSentence(R.string.N_A));
        } else {
            distanceLabel.setValue(Utilities.getDistanceFromMeters(sBooking.Booking.journey_distance));
        }
        try {
            // Duration is divided by 60 into minutes, for example 750 becomes 12.5. If reading it
            // throws, the previous value stays.
            minutesLabel.setValue(Double.valueOf(new Double(sBooking.Booking.duration.longValue()).doubleValue() / 60));
        } catch (Exception e) {
        }
        // The status button offers the next step of the booking workflow
        String status = null;
        // Done, Cancelled or any other status has no next step, so the button is hidden below.
        if (sBooking.Booking.status.equals("Confirmed")) {
            status = "DOW";
        } else if (sBooking.Booking.status.equals("DOW")) {
            status = "DAP";
        } else if (sBooking.Booking.status.equals("DAP")) {
            status = "POB";
        } else if (sBooking.Booking.status.equals("POB")) {
            status = "Done";
        }

        if (status == null) {
            statusButton.setVisibility(GONE);
        } else {
            statusButton.setText(status.toUpperCase());
            statusButton.setVisibility(VISIBLE);
            final String finalStatus = status;
            // The listener is replaced on every refresh so a click always sends the next status
            // computed this time.
            statusButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateBooking(finalStatus);
                }
            });
        }
        // Bookings that cannot start waiting time show a disabled Wait button. Otherwise a
        // non-waiting booking stops any refresh timer and shows Wait, and a waiting booking starts
        // or continues the once-per-second display.
        if (!parentView.attachedBooking.canStartWaitingTime()) {
            enableButton(pauseButton, false);
            pauseButton.setText(Localization.capitalizedSentence(R.string.wait));
        } else {
            enableButton(pauseButton, true);
            if (!LocalJobManager.getInstance().checkIfWaitingForBooking(parentView.attachedBooking)) {
                if (updateTimer != null) {
                    updateTimer.cancel();
                }
                updateTimer = null;
                pauseButton.setText(Localization.capitalizedSentence(R.string.wait));
            } else {
                updateWaitingTimeButton();
            }
        }
        // Status changes are blocked while waiting time is running.
        if (LocalJobManager.getInstance().checkIfWaitingForBooking(parentView.attachedBooking)) {
            enableButton(statusButton, false);
        } else {
            enableButton(statusButton, true);
        }
        // A finished booking can no longer change destination or wait. In route-only mode the
        // status and more buttons are disabled as well.
        if (parentView.attachedBooking.Booking.status.equals("Done")) {
            enableButton(destinationButton, false);
            enableButton(pauseButton, false);
            if (parentView.routeOnly) {
                enableButton(statusButton, false);
                enableButton(moreButton, false);
            }
        }
    }

    /**
     * Shows the total waiting time on the pause button and keeps it current. The first call, with
     * no timer, paints it at once; later calls cancel the running timer and schedule a new one.
     * Each finish repaints the text and calls this method again, so the loop runs until
     * updateUIForBooking or Back cancels the timer.
     */
    private void updateWaitingTimeButton() {
        final double updateInterval = 1;
        SQResult updateWaitingTime = new SQResult() {
            @Override
            public void onComplete() {
                // History is read again on each tick so the total includes waiting time added
                // since the last repaint.
                BookingDriverTrackingHistory history = LocalJobManager.getInstance().getBookingTrackingHistory(parentView.attachedBooking, false);
                if (history != null) {
                    pauseButton.setText(Localization.getString(R.string.resume).toUpperCase(), Utilities.getDigitalDurationFromSeconds(history.getTotalWaitingTime()));
                }
            }
        };
        if (updateTimer != null) {
            updateTimer.cancel();
        } else {
            updateWaitingTime.onComplete();
        }
        // Duration and interval are both 1000 ms, so onTick does no work and onFinish fires once
        // after one second.
        updateTimer = new CountDownTimer(Double.valueOf(updateInterval * 1000).longValue(), Double.valueOf(updateInterval * 1000).longValue()) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                updateWaitingTime.onComplete();
                updateWaitingTimeButton();
            }
        };
        updateTimer.start();
    }

    /**
     * Toggles waiting time for the attached booking. The button label and timer change on the next
     * updateUIForBooking call.
     */
    public void pauseTaximeter() {
        if (!LocalJobManager.getInstance().checkIfWaitingForBooking(parentView.attachedBooking)) {
            LocalJobManager.getInstance().startWaitingTime(parentView.attachedBooking);
        } else {
            LocalJobManager.getInstance().stopWaitingTime(parentView.attachedBooking);
        }
    }

    /**
     * Advances the attached booking to the given status unless the fragment holds a server
     * booking, which only gets a warning.
     */
    public void updateBooking(String status) {
        if (parentView.isServerBooking) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.booking_update_time_error));
            return;
        }
        // Disables all buttons and shows loading before handing the update to JobManager. The
        // callback undoes both whatever the result, so the panel is never left locked.
        SQResult execute = () -> {
            if (status == null) {
                GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.problem_changing_status));
            } else {
                setButtonsEnabled(false);
                parentView.showLoading();
                StringCallback updateCallback = errorString -> {
                    // A cancelled update or NoErr produces no warning; any other error string is
                    // shown to the driver as is.
                    if (!errorString.equals(SQError.NoErr) && !errorString.equals(SQError.CanceledError)) {
                        GlobalNotifier.displayWarningMessage(errorString);
                    }
                    setButtonsEnabled(true);
                    parentView.stopLoading();
                };
                JobManager.getInstance().updateBooking(parentView.attachedBooking, status, updateCallback);
            }
        };
        // With confirmation messages enabled, the update runs only after the driver presses OK.
        // Cancel passes a null callback, so nothing changes.
        if (AppSettings.getInstance().CSEnableConfirmationMessages) {
            GlobalNotifier.displayDialog(Localization.capitalizedSentence(R.string.confirmation), Localization.capitalizedSentence(
                    R.string.change_status_confirmation) + " " + status.toUpperCase() + "?", Localization.capitalizedSentence(R.string.ok),
                                         Localization.capitalizedSentence(R.string.cancel), new SQResult() {
                        @Override
                        public void onComplete() {
                            execute.onComplete();
                        }
                    }, null);
        } else {
            execute.onComplete();
        }
    }

    /**
     * Hands the attached booking to JobManager to present its further actions.
     */
    public void displayOtherActions() {
        JobManager.getInstance().showAvailableDetailsForBooking(parentView.attachedBooking);
    }

    /**
     * Destination choice is handled by the parent fragment.
     */
    public void changeDestination() {
        parentView.selectBookingDestination();
    }
}
