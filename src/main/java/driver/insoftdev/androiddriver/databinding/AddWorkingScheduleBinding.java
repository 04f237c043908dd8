/*
 * Gives typed access to the views of the add_working_schedule layout, whose root is a
 * LinearLayout. Callers either inflate the layout through one of the two inflate methods, both of
 * which end in bind, or call bind on a view they already hold. bind looks up each required child
 * by resource id in a fixed order and throws as soon as one is missing. Since the private
 * constructor is reached only after every lookup succeeded, a built instance never holds a null
 * view. It keeps no state beyond these final references, and getRoot hands back the view the
 * lookups started from.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.CustomEditText;
import driver.insoftdev.androiddriver.userInterface.custom.ToggleTextView;

/**
 * This class wraps the viewBinding of add_working_schedule.xml
 */
public final class AddWorkingScheduleBinding implements ViewBinding {
    /**
     * Kept private and reached through getRoot; it is the same object that bind received, cast to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ToggleTextView availabilityButton;

    @NonNull
    public final LinearLayout buttonsContainer;

    @NonNull
    public final TextView confirmButton;

    @NonNull
    public final TextView dateLineLabel;

    /**
     * dayLabel1 through dayLabel7 are seven separate required views, each looked up and checked on
     * its own, so a layout with any of the seven ids absent cannot be bound.
     */
    @NonNull
    public final ToggleTextView dayLabel1;

    @NonNull
    public final ToggleTextView dayLabel2;

    @NonNull
    public final ToggleTextView dayLabel3;

    @NonNull
    public final ToggleTextView dayLabel4;

    @NonNull
    public final ToggleTextView dayLabel5;

    @NonNull
    public final ToggleTextView dayLabel6;

    @NonNull
    public final ToggleTextView dayLabel7;

    /**
     * Looked up from the root like every other field; bind does not check that the day labels sit
     * inside this container.
     */
    @NonNull
    public final LinearLayout daysContainer;

    @NonNull
    public final TextView declineButton;

    /**
     * The four CustomEditText fields are found and checked the same way as the labels; their
     * content is not read here.
     */
    @NonNull
    public final CustomEditText descriptionTextField;

    @NonNull
    public final AppCompatTextView fromTimeLabel;

    @NonNull
    public final CustomEditText reasonTextField;

    @NonNull
    public final AppCompatTextView scheduleSummaryLabel;

    @NonNull
    public final CustomEditText startDateEditText;

    @NonNull
    public final AppCompatTextView timeDescriptionLabel;

    @NonNull
    public final AppCompatTextView timeLineLabel;

    @NonNull
    public final TextView titleLabel;

    @NonNull
    public final CustomEditText toDateEditText;

    @NonNull
    public final AppCompatTextView toTimeLabel;

    @NonNull
    public final AppCompatTextView vehicleButton;

    /**
     * Private, so instances come only from bind after every argument was checked non-null; it
     * stores the references without further checks.
     */
    private AddWorkingScheduleBinding(@NonNull LinearLayout rootView,
            @NonNull ToggleTextView availabilityButton, @NonNull LinearLayout buttonsContainer,
            @NonNull TextView confirmButton, @NonNull TextView dateLineLabel,
            @NonNull ToggleTextView dayLabel1, @NonNull ToggleTextView dayLabel2,
            @NonNull ToggleTextView dayLabel3, @NonNull ToggleTextView dayLabel4,
            @NonNull ToggleTextView dayLabel5, @NonNull ToggleTextView dayLabel6,
            @NonNull ToggleTextView dayLabel7, @NonNull LinearLayout daysContainer,
            @NonNull TextView declineButton, @NonNull CustomEditText descriptionTextField,
            @NonNull AppCompatTextView fromTimeLabel, @NonNull CustomEditText reasonTextField,
            @NonNull AppCompatTextView scheduleSummaryLabel,
            @NonNull CustomEditText startDateEditText, @NonNull AppCompatTextView timeDescriptionLabel,
            @NonNull AppCompatTextView timeLineLabel, @NonNull TextView titleLabel,
            @NonNull CustomEditText toDateEditText, @NonNull AppCompatTextView toTimeLabel,
            @NonNull AppCompatTextView vehicleButton) {
        this.rootView = rootView;
        this.availabilityButton = availabilityButton;
        this.buttonsContainer = buttonsContainer;
        this.confirmButton = confirmButton;
        this.dateLineLabel = dateLineLabel;
        this.dayLabel1 = dayLabel1;
        this.dayLabel2 = dayLabel2;
        this.dayLabel3 = dayLabel3;
        this.dayLabel4 = dayLabel4;
        this.dayLabel5 = dayLabel5;
        this.dayLabel6 = dayLabel6;
        this.dayLabel7 = dayLabel7;
        this.daysContainer = daysContainer;
        this.declineButton = declineButton;
        this.descriptionTextField = descriptionTextField;
        this.fromTimeLabel = fromTimeLabel;
        this.reasonTextField = reasonTextField;
        this.scheduleSummaryLabel = scheduleSummaryLabel;
        this.startDateEditText = startDateEditText;
        this.timeDescriptionLabel = timeDescriptionLabel;
        this.timeLineLabel = timeLineLabel;
        this.titleLabel = titleLabel;
        this.toDateEditText = toDateEditText;
        this.toTimeLabel = toTimeLabel;
        this.vehicleButton = vehicleButton;
    }

    /**
     * Narrows the ViewBinding return type to LinearLayout so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no layout params from a container and is not attached; the
     * same as inflate(inflater, null, false).
     */
    @NonNull
    public static AddWorkingScheduleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddWorkingScheduleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always false here, so LayoutInflater returns the inflated layout itself rather
        // than the parent; parent is still passed so the root's layout params are built for that
        // container.
        View root = inflater.inflate(R.layout.add_working_schedule, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // The fresh hierarchy goes through the same checks as any other view, so a layout missing
        // a required id throws from here.
        return bind(root);
    }

    /**
     * ViewBindings.findChildViewById searches only the children of rootView and their descendants,
     * so the root's own id never matches, and a root that is not a ViewGroup fails at the first
     * id. If two descendants share an id, the one under the earliest child wins.
     */
    @NonNull
    public static AddWorkingScheduleBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            // id is set before each lookup so that, after a break, it still holds the id that
            // failed. If both dayLabel3 and vehicleButton are absent, the search stops at
            // dayLabel3 and only that name is reported.
            id = R.id.availabilityButton;
            // The generic return type follows the variable, so a view with this id but of another
            // class throws ClassCastException instead of returning null.
            ToggleTextView availabilityButton = ViewBindings.findChildViewById(rootView, id);
            if (availabilityButton == null) {
                break missingId;
            }

            id = R.id.buttonsContainer;
            LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (buttonsContainer == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.dateLineLabel;
            TextView dateLineLabel = ViewBindings.findChildViewById(rootView, id);
            if (dateLineLabel == null) {
                break missingId;
            }

            id = R.id.dayLabel1;
            ToggleTextView dayLabel1 = ViewBindings.findChildViewById(rootView, id);
            if (dayLabel1 == null) {
                break missingId;
            }

            id = R.id.dayLabel2;
            ToggleTextView dayLabel2 = ViewBindings.findChildViewById(rootView, id);
            if (dayLabel2 == null) {
                break missingId;
            }

            id = R.id.dayLabel3;
            ToggleTextView dayLabel3 = ViewBindings.findChildViewById(rootView, id);
            if (dayLabel3 == null) {
                break missingId;
            }

            id = R.id.dayLabel4;
            ToggleTextView dayLabel4 = ViewBindings.findChildViewById(rootView, id);
            if (dayLabel4 == null) {
                break missingId;
            }

            id = R.id.dayLabel5;
            ToggleTextView dayLabel5 = ViewBindings.findChildViewById(rootView, id);
            if (dayLabel5 == null) {
                break missingId;
            }

            id = R.id.dayLabel6;
            ToggleTextView dayLabel6 = ViewBindings.findChildViewById(rootView, id);
            if (dayLabel6 == null) {
                break missingId;
            }

            id = R.id.dayLabel7;
            ToggleTextView dayLabel7 = ViewBindings.findChildViewById(rootView, id);
            if (dayLabel7 == null) {
                break missingId;
            }

            id = R.id.daysContainer;
            LinearLayout daysContainer = ViewBindings.findChildViewById(rootView, id);
            if (daysContainer == null) {
                break missingId;
            }

            id = R.id.declineButton;
            TextView declineButton = ViewBindings.findChildViewById(rootView, id);
            if (declineButton == null) {
                break missingId;
            }

            id = R.id.descriptionTextField;
            CustomEditText descriptionTextField = ViewBindings.findChildViewById(rootView, id);
            if (descriptionTextField == null) {
                break missingId;
            }

            id = R.id.fromTimeLabel;
            AppCompatTextView fromTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (fromTimeLabel == null) {
                break missingId;
            }

            id = R.id.reasonTextField;
            CustomEditText reasonTextField = ViewBindings.findChildViewById(rootView, id);
            if (reasonTextField == null) {
                break missingId;
            }

            id = R.id.scheduleSummaryLabel;
            AppCompatTextView scheduleSummaryLabel = ViewBindings.findChildViewById(rootView, id);
            if (scheduleSummaryLabel == null) {
                break missingId;
            }

            id = R.id.startDateEditText;
            CustomEditText startDateEditText = ViewBindings.findChildViewById(rootView, id);
            if (startDateEditText == null) {
                break missingId;
            }

            id = R.id.timeDescriptionLabel;
            AppCompatTextView timeDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
            if (timeDescriptionLabel == null) {
                break missingId;
            }

            id = R.id.timeLineLabel;
            AppCompatTextView timeLineLabel = ViewBindings.findChildViewById(rootView, id);
            if (timeLineLabel == null) {
                break missingId;
            }

            id = R.id.titleLabel;
            TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
            if (titleLabel == null) {
                break missingId;
            }

            id = R.id.toDateEditText;
            CustomEditText toDateEditText = ViewBindings.findChildViewById(rootView, id);
            if (toDateEditText == null) {
                break missingId;
            }

            id = R.id.toTimeLabel;
            AppCompatTextView toTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (toTimeLabel == null) {
                break missingId;
            }

            id = R.id.vehicleButton;
            AppCompatTextView vehicleButton = ViewBindings.findChildViewById(rootView, id);
            if (vehicleButton == null) {
                break missingId;
            }

            // Reached only when all 24 lookups succeeded; the cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new AddWorkingScheduleBinding((LinearLayout) rootView, availabilityButton,
                    buttonsContainer, confirmButton, dateLineLabel, dayLabel1, dayLabel2,
                    dayLabel3, dayLabel4, dayLabel5, dayLabel6, dayLabel7, daysContainer,
                    declineButton, descriptionTextField, fromTimeLabel, reasonTextField,
                    scheduleSummaryLabel, startDateEditText, timeDescriptionLabel, timeLineLabel,
                    titleLabel, toDateEditText, toTimeLabel, vehicleButton);
        }
        // Reached only through a break. getResourceName turns the numeric id back into its
        // package:type/entry form, ending in id/availabilityButton for example, so the message
        // names the view rather than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // No partial binding is ever returned; a caller that wants to tolerate a missing view has
        // to catch NullPointerException.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
