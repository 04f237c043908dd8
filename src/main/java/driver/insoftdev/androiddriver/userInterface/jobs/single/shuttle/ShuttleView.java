/*
 * Shows one shuttle job: a HUD bar on top carries the status actions allowed for the shuttle's
 * state, and a scrolling list below has one row per booking with its own status and cancel
 * buttons. updateView is the single entry for redraws; it stores the shuttle in attachedShuttle,
 * sorts it and rebuilds both parts from scratch. Status buttons send the change through JobManager
 * behind a loading indicator and redraw unless the call fails. While notifications are registered,
 * job-update broadcasts for this shuttle or one of its bookings are merged in and redrawn.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single.shuttle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.databinding.ShuttleLayoutBinding;
import driver.insoftdev.androiddriver.databinding.ShuttleListBookingLayoutBinding;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobView;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudView;

import org.json.JSONObject;

// A shuttle: its status actions on top and its bookings listed in pickup order
public class ShuttleView extends JobView {
    public ShuttleLayoutBinding view;
    public Shuttle attachedShuttle;
    /**
     * Holds this view's own subscriptions so registerNotifications(false) can drop them together.
     */
    private final NotificationObserver notificationObserver = new NotificationObserver();

    public ShuttleView(Context context) {
        super(context);
        init();
    }

    public ShuttleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        view = ShuttleLayoutBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater(), this, true);
        view.getRoot().setBackgroundColor(ColorManager.backgroundColor);
    }

    @Override
    public void registerNotifications(boolean register) {
        super.registerNotifications(register);
        // A false call drops this view's subscriptions after the base class has handled its own,
        // then returns without subscribing.
        if (!register) {
            notificationObserver.unregisterNotifications();
            return;
        }
        notificationObserver.registerNotification(NotificationCenter.CSJobManagerJobUpdated, (JSONObject info) -> {
            // Updates arriving before any shuttle is attached are ignored.
            if (attachedShuttle == null) return null;
            try {
                JSONObject shuttleJSON = info.optJSONObject("shuttle");
                JSONObject bookingJSON = info.optJSONObject("booking");
                // A shuttle payload replaces the whole shuttle only when its id matches. A booking
                // payload is used only when no shuttle payload is present, and it replaces the
                // booking with the same id in place.
                if (shuttleJSON != null) {
                    Shuttle updated = CustomGson.get().fromJson(shuttleJSON.toString(), Shuttle.class);
                    if (attachedShuttle.id_shuttle.equals(updated.id_shuttle)) updateView(updated);
                } else if (bookingJSON != null && attachedShuttle.bookings != null) {
                    Booking_Obj updated = CustomGson.get().fromJson(bookingJSON.toString(), Booking_Obj.class);
                    for (int i = 0; i < attachedShuttle.bookings.size(); i++)
                        if (attachedShuttle.bookings.get(i).Booking.id_booking.equals(updated.Booking.id_booking)) {
                            attachedShuttle.bookings.set(i, updated);
                            // Redraws from the attached shuttle, whose bookings list now holds the
                            // updated entry.
                            updateView(attachedShuttle);
                        }
                }
            } catch (Exception ignored) { }
            return null;
        });
    }

    @Override
    public void updateView(Job job) {
        // A job that is not a Shuttle keeps the previously attached shuttle and only redraws it.
        if (job instanceof Shuttle) {
            attachedShuttle = (Shuttle) job;
            attachedShuttle.sort();
        }
        updateHUD();
        // Rows and their click handlers are rebuilt on every call. With no shuttle or no bookings
        // the area stays empty, while the HUD is still refreshed.
        view.jobDetailsLayout.removeAllViews();
        if (attachedShuttle == null || attachedShuttle.bookings == null) return;

        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(list);
        view.jobDetailsLayout.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        for (Booking_Obj booking : attachedShuttle.bookings)
            list.addView(bookingRow(list, booking));
    }

    private void updateHUD() {
        view.hudView.removeAllItems();
        // Items are cleared before the null check, so with no shuttle the bar is left empty.
        view.hudView.setFill(true);
        if (attachedShuttle == null) return;
        view.hudView.setTitle(attachedShuttle.name + " - " + attachedShuttle.localizedStatus());
        if (attachedShuttle.isPastJob) return;

        // An allocated shuttle offers accept, which moves it to Confirmed, and decline, which
        // moves it to Unallocated. Otherwise a single button carries whatever nextOngoingStatus
        // returns: it is titled start when that is Started and finish for any other status.
        if (attachedShuttle.status.equals(CSShuttleStatus.Allocated)) {
            view.hudView.addItemWithCallback(Localization.capitalizeEachWord(R.string.accept), HudView.POSITION_RIGHT, sub -> updateShuttleStatus(CSShuttleStatus.Confirmed), ColorManager.successColor);
            view.hudView.addItemWithCallback(Localization.capitalizeEachWord(R.string.decline), HudView.POSITION_RIGHT, sub -> updateShuttleStatus(CSShuttleStatus.Unallocated), ColorManager.failColor);
        } else if (attachedShuttle.nextOngoingStatus() != null) {
            String next = attachedShuttle.nextOngoingStatus();
            String title = Localization.capitalizeEachWord(next.equals(CSShuttleStatus.Started) ? R.string.start_the_job : R.string.finish_the_job);
            view.hudView.addItemWithCallback(title, HudView.POSITION_RIGHT, sub -> updateShuttleStatus(next));
        }
    }

    private View bookingRow(ViewGroup parent, Booking_Obj booking) {
        ShuttleListBookingLayoutBinding row = ShuttleListBookingLayoutBinding.inflate(LayoutInflater.from(getContext()), parent, false);
        // Glyphs pair by position with icon2 to icon6, so both arrays must keep the same length
        // and order.
        int[] icons = {R.string.fa_user_solid, R.string.fa_map_marker_alt_solid, R.string.fa_flag_checkered_solid, R.string.fa_user_friends_solid, R.string.fa_info_circle_solid};
        int index = 0;
        for (FAIcon icon : new FAIcon[]{row.icon2, row.icon3, row.icon4, row.icon5, row.icon6})
            icon.setIcon(icons[index++], 15, ColorManager.labelsColor, 2);
        row.label1.setText(Utilities.getTimeStringFromDate(booking.pickupDate()));
        row.label2.setText(booking.Booking.passenger_name);
        row.label3.setText(booking.Booking.pickup_address);
        row.label4.setText(booking.Booking.dropoff_address);
        row.label5.setText(String.valueOf(booking.Booking.passengers_number));
        row.label6.setText(booking.localizedStatus());
        for (TextView label : new TextView[]{row.label1, row.label2, row.label3, row.label4, row.label5, row.label6})
            label.setTextColor(ColorManager.textColor);
        row.contentView.setBackgroundColor(ColorManager.subviewsColor);
        row.mainItemLayout.setOnClickListener(v -> {
            JobDialogFragment fragment = new JobDialogFragment();
            fragment.job = booking;
            fragment.show();
        });

        String next = booking.nextStatus();
        // A booking gets a status button only while the shuttle is Started, is not a past job and
        // the booking has a next status. The button is titled for that next status and colored by
        // getColorForPreviousBookingStatus(next).
        if (attachedShuttle.status.equals(CSShuttleStatus.Started) && next != null && !attachedShuttle.isPastJob) {
            row.statusButton.setText(statusActionTitle(next));
            ColorManager.setButtonColor(row.statusButton, ColorManager.getColorForPreviousBookingStatus(next));
            row.statusButton.setOnClickListener(v -> updateBookingStatus(booking, next));
        } else {
            row.statusButton.setVisibility(GONE);
        }

        // Cancelling needs the setting on, at least one cancel reason configured, and a booking
        // that is neither Done nor Cancelled. Otherwise the whole hiddenButtons area is removed.
        boolean canCancel = AppSettings.getInstance().CSEnableBookingCanceling && AppSettings.getInstance().CSBookingCancelReasons.size() > 0
                && !booking.Booking.status.equals("Done") && !booking.Booking.status.equals("Cancelled");
        if (canCancel) row.cancelButton.setOnClickListener(v -> updateBookingStatus(booking, "Cancelled"));
        else row.hiddenButtons.setVisibility(GONE);
        return row.getRoot();
    }

    private String statusActionTitle(String nextStatus) {
        // Maps the next booking status to a button title; any status not listed falls to the
        // finish title.
        switch (nextStatus) {
            case "Confirmed": return Localization.capitalizeEachWord(R.string.accept);
            case "DOW": return Localization.capitalizeEachWord(R.string.start_the_job);
            case "DAP": return Localization.capitalizeEachWord(R.string.driver_at_pickup);
            case "POB": return Localization.capitalizeEachWord(R.string.passenger_on_board);
            default: return Localization.capitalizeEachWord(R.string.finish_the_job);
        }
    }

    private void updateShuttleStatus(String status) {
        // Each request shows the loading indicator, and the callback built by finished() hides it
        // again.
        showLoading();
        JobManager.getInstance().updateDispatchedShuttle(attachedShuttle, status, finished());
    }

    private void updateBookingStatus(Booking_Obj booking, String status) {
        showLoading();
        JobManager.getInstance().updateBooking(booking, status, finished());
    }

    private StringCallback finished() {
        return error -> {
            stopLoading();
            // A cancelled request counts as success here: no message is shown and the view is
            // redrawn from attachedShuttle. Any other error shows a message and leaves the view
            // unchanged.
            if (!error.equals(SQError.NoErr) && !error.equals(SQError.CanceledError))
                GlobalNotifier.displayFailUserMessage(error);
            else
                updateView(attachedShuttle);
        };
    }
}
