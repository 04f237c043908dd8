/*
 * Holds typed references to the views of the flight_status_layout resource so callers can reach
 * them without repeated lookups. Either inflate overload inflates that layout and hands the new
 * root to bind. bind looks up each required child by ID, stops at the first one absent and throws
 * a NullPointerException naming it. Only when all 44 children are found does bind call the private
 * constructor. The resulting object keeps the root LinearLayout, returned by getRoot, and exposes
 * every child as a public final field, so the set of views is fixed once the binding exists.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

/**
 * Implements ViewBinding, so code written against that interface can get the layout root through
 * getRoot without knowing this concrete type.
 */
public final class FlightStatusLayoutBinding implements ViewBinding {
    /**
     * Private and reachable only through getRoot. The layout's root element must be a
     * LinearLayout, because bind casts the root view to that type before passing it here.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The arrival fields come in sets for Actual, City, Estimated, Scheduled and Terminal, each
     * set being a LinearLayout container plus a label TextView and a value TextView.
     * arrivalContainer stands apart with no label or value of its own.
     */
    @NonNull
    public final LinearLayout arrivalActualContainer;

    @NonNull
    public final TextView arrivalActualLabel;

    @NonNull
    public final TextView arrivalActualValue;

    @NonNull
    public final LinearLayout arrivalCityContainer;

    @NonNull
    public final TextView arrivalCityLabel;

    @NonNull
    public final TextView arrivalCityValue;

    @NonNull
    public final LinearLayout arrivalContainer;

    @NonNull
    public final LinearLayout arrivalEstimatedContainer;

    @NonNull
    public final TextView arrivalEstimatedLabel;

    @NonNull
    public final TextView arrivalEstimatedValue;

    @NonNull
    public final LinearLayout arrivalScheduledContainer;

    @NonNull
    public final TextView arrivalScheduledLabel;

    @NonNull
    public final TextView arrivalScheduledValue;

    @NonNull
    public final LinearLayout arrivalTerminalContainer;

    @NonNull
    public final TextView arrivalTerminalLabel;

    @NonNull
    public final TextView arrivalTerminalValue;

    /**
     * Declared as TextView, and bind assigns the found view to a TextView local. The layout
     * element with this ID must therefore be a TextView or a subclass, or bind fails with a
     * ClassCastException instead of the missing-view error.
     */
    @NonNull
    public final TextView button;

    /**
     * Mirrors the arrival sets for departure: a container, a label and a value for each of Actual,
     * City, Estimated, Scheduled and Terminal, with departureContainer as the one field outside
     * that pattern.
     */
    @NonNull
    public final LinearLayout departureActualContainer;

    @NonNull
    public final TextView departureActualLabel;

    @NonNull
    public final TextView departureActualValue;

    @NonNull
    public final LinearLayout departureCityContainer;

    @NonNull
    public final TextView departureCityLabel;

    @NonNull
    public final TextView departureCityValue;

    @NonNull
    public final LinearLayout departureContainer;

    @NonNull
    public final LinearLayout departureEstimatedContainer;

    @NonNull
    public final TextView departureEstimatedLabel;

    @NonNull
    public final TextView departureEstimatedValue;

    @NonNull
    public final LinearLayout departureScheduledContainer;

    @NonNull
    public final TextView departureScheduledLabel;

    @NonNull
    public final TextView departureScheduledValue;

    @NonNull
    public final LinearLayout departureTerminalContainer;

    @NonNull
    public final TextView departureTerminalLabel;

    @NonNull
    public final TextView departureTerminalValue;

    @NonNull
    public final TextView flightNameLabel;

    @NonNull
    public final TextView flightStatusLabel;

    @NonNull
    public final LinearLayout headerContainer;

    /**
     * lineBottomBall, lineTopBall and midLine are typed as RelativeLayout, so the layout elements
     * with those IDs must be RelativeLayout or a subclass for bind's assignments to succeed.
     */
    @NonNull
    public final RelativeLayout lineBottomBall;

    @NonNull
    public final LinearLayout lineContainer;

    @NonNull
    public final RelativeLayout lineTopBall;

    @NonNull
    public final TextView messageLabel;

    @NonNull
    public final RelativeLayout midLine;

    @NonNull
    public final LinearLayout scheduleBarContainer;

    /**
     * Looked up through R.id.schedule_progress_bar, an ID not spelled like this field. Renaming
     * the field leaves the lookup unchanged, but renaming the ID in the layout requires changing
     * the reference in bind.
     */
    @NonNull
    public final ProgressBar scheduleProgressBar;

    /**
     * Like scheduleProgressBar, this is found through a snake_case ID, R.id.schedule_text_view,
     * rather than one matching the field name.
     */
    @NonNull
    public final TextView scheduleTextView;

    private FlightStatusLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout arrivalActualContainer, @NonNull TextView arrivalActualLabel,
            @NonNull TextView arrivalActualValue, @NonNull LinearLayout arrivalCityContainer,
            @NonNull TextView arrivalCityLabel, @NonNull TextView arrivalCityValue,
            @NonNull LinearLayout arrivalContainer, @NonNull LinearLayout arrivalEstimatedContainer,
            @NonNull TextView arrivalEstimatedLabel, @NonNull TextView arrivalEstimatedValue,
            @NonNull LinearLayout arrivalScheduledContainer, @NonNull TextView arrivalScheduledLabel,
            @NonNull TextView arrivalScheduledValue, @NonNull LinearLayout arrivalTerminalContainer,
            @NonNull TextView arrivalTerminalLabel, @NonNull TextView arrivalTerminalValue,
            @NonNull TextView button, @NonNull LinearLayout departureActualContainer,
            @NonNull TextView departureActualLabel, @NonNull TextView departureActualValue,
            @NonNull LinearLayout departureCityContainer, @NonNull TextView departureCityLabel,
            @NonNull TextView departureCityValue, @NonNull LinearLayout departureContainer,
            @NonNull LinearLayout departureEstimatedContainer,
            @NonNull TextView departureEstimatedLabel, @NonNull TextView departureEstimatedValue,
            @NonNull LinearLayout departureScheduledContainer,
            @NonNull TextView departureScheduledLabel, @NonNull TextView departureScheduledValue,
            @NonNull LinearLayout departureTerminalContainer,
            @NonNull TextView departureTerminalLabel, @NonNull TextView departureTerminalValue,
            @NonNull TextView flightNameLabel, @NonNull TextView flightStatusLabel,
            @NonNull LinearLayout headerContainer, @NonNull RelativeLayout lineBottomBall,
            @NonNull LinearLayout lineContainer, @NonNull RelativeLayout lineTopBall,
            @NonNull TextView messageLabel, @NonNull RelativeLayout midLine,
            @NonNull LinearLayout scheduleBarContainer, @NonNull ProgressBar scheduleProgressBar,
            @NonNull TextView scheduleTextView) {
        // A plain copy of each parameter into its field. The parameter order must match the
        // argument order at the single call in bind: many parameters share a type, so a swap would
        // still compile but would wire fields to the wrong views.
        this.rootView = rootView;
        this.arrivalActualContainer = arrivalActualContainer;
        this.arrivalActualLabel = arrivalActualLabel;
        this.arrivalActualValue = arrivalActualValue;
        this.arrivalCityContainer = arrivalCityContainer;
        this.arrivalCityLabel = arrivalCityLabel;
        this.arrivalCityValue = arrivalCityValue;
        this.arrivalContainer = arrivalContainer;
        this.arrivalEstimatedContainer = arrivalEstimatedContainer;
        this.arrivalEstimatedLabel = arrivalEstimatedLabel;
        this.arrivalEstimatedValue = arrivalEstimatedValue;
        this.arrivalScheduledContainer = arrivalScheduledContainer;
        this.arrivalScheduledLabel = arrivalScheduledLabel;
        this.arrivalScheduledValue = arrivalScheduledValue;
        this.arrivalTerminalContainer = arrivalTerminalContainer;
        this.arrivalTerminalLabel = arrivalTerminalLabel;
        this.arrivalTerminalValue = arrivalTerminalValue;
        this.button = button;
        this.departureActualContainer = departureActualContainer;
        this.departureActualLabel = departureActualLabel;
        this.departureActualValue = departureActualValue;
        this.departureCityContainer = departureCityContainer;
        this.departureCityLabel = departureCityLabel;
        this.departureCityValue = departureCityValue;
        this.departureContainer = departureContainer;
        this.departureEstimatedContainer = departureEstimatedContainer;
        this.departureEstimatedLabel = departureEstimatedLabel;
        this.departureEstimatedValue = departureEstimatedValue;
        this.departureScheduledContainer = departureScheduledContainer;
        this.departureScheduledLabel = departureScheduledLabel;
        this.departureScheduledValue = departureScheduledValue;
        this.departureTerminalContainer = departureTerminalContainer;
        this.departureTerminalLabel = departureTerminalLabel;
        this.departureTerminalValue = departureTerminalValue;
        this.flightNameLabel = flightNameLabel;
        this.flightStatusLabel = flightStatusLabel;
        this.headerContainer = headerContainer;
        this.lineBottomBall = lineBottomBall;
        this.lineContainer = lineContainer;
        this.lineTopBall = lineTopBall;
        this.messageLabel = messageLabel;
        this.midLine = midLine;
        this.scheduleBarContainer = scheduleBarContainer;
        this.scheduleProgressBar = scheduleProgressBar;
        this.scheduleTextView = scheduleTextView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FlightStatusLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FlightStatusLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params suited to
        // that parent while still returning the layout's own root. Passing true would make inflate
        // return the parent instead, and bind would then search and cast the wrong view.
        View root = inflater.inflate(R.layout.flight_status_layout, parent, false);
        // Attaching is done by hand and only when requested. A caller passing true must supply a
        // non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching. If a required view is missing, the exception is thrown
        // with root already added to parent.
        return bind(root);
    }

    @NonNull
    public static FlightStatusLayoutBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so the failure code after the block can still read
        // which lookup failed.
        int id;
        // Any break leaves this block and skips its return, landing on the error code below. The
        // method therefore either returns a binding with all fields filled or throws; a partly
        // filled binding is never built.
        missingId: {
            // Lookups run in this fixed order and stop at the first miss. Example: if
            // arrivalActualContainer is found but arrivalActualLabel is absent, id holds
            // R.id.arrivalActualLabel when the break fires, and the exception names that view even
            // if later views are missing too.
            id = R.id.arrivalActualContainer;
            // The result is assigned to a LinearLayout local. A view that exists under this ID but
            // has another type throws ClassCastException here rather than taking the missing-view
            // path.
            LinearLayout arrivalActualContainer = ViewBindings.findChildViewById(rootView, id);
            if (arrivalActualContainer == null) {
                break missingId;
            }

            id = R.id.arrivalActualLabel;
            TextView arrivalActualLabel = ViewBindings.findChildViewById(rootView, id);
            if (arrivalActualLabel == null) {
                break missingId;
            }

            id = R.id.arrivalActualValue;
            TextView arrivalActualValue = ViewBindings.findChildViewById(rootView, id);
            if (arrivalActualValue == null) {
                break missingId;
            }

            id = R.id.arrivalCityContainer;
            LinearLayout arrivalCityContainer = ViewBindings.findChildViewById(rootView, id);
            if (arrivalCityContainer == null) {
                break missingId;
            }

            id = R.id.arrivalCityLabel;
            TextView arrivalCityLabel = ViewBindings.findChildViewById(rootView, id);
            if (arrivalCityLabel == null) {
                break missingId;
            }

            id = R.id.arrivalCityValue;
            TextView arrivalCityValue = ViewBindings.findChildViewById(rootView, id);
            if (arrivalCityValue == null) {
                break missingId;
            }

            id = R.id.arrivalContainer;
            LinearLayout arrivalContainer = ViewBindings.findChildViewById(rootView, id);
            if (arrivalContainer == null) {
                break missingId;
            }

            id = R.id.arrivalEstimatedContainer;
            LinearLayout arrivalEstimatedContainer = ViewBindings.findChildViewById(rootView, id);
            if (arrivalEstimatedContainer == null) {
                break missingId;
            }

            id = R.id.arrivalEstimatedLabel;
            TextView arrivalEstimatedLabel = ViewBindings.findChildViewById(rootView, id);
            if (arrivalEstimatedLabel == null) {
                break missingId;
            }

            id = R.id.arrivalEstimatedValue;
            TextView arrivalEstimatedValue = ViewBindings.findChildViewById(rootView, id);
            if (arrivalEstimatedValue == null) {
                break missingId;
            }

            id = R.id.arrivalScheduledContainer;
            LinearLayout arrivalScheduledContainer = ViewBindings.findChildViewById(rootView, id);
            if (arrivalScheduledContainer == null) {
                break missingId;
            }

            id = R.id.arrivalScheduledLabel;
            TextView arrivalScheduledLabel = ViewBindings.findChildViewById(rootView, id);
            if (arrivalScheduledLabel == null) {
                break missingId;
            }

            id = R.id.arrivalScheduledValue;
            TextView arrivalScheduledValue = ViewBindings.findChildViewById(rootView, id);
            if (arrivalScheduledValue == null) {
                break missingId;
            }

            id = R.id.arrivalTerminalContainer;
            LinearLayout arrivalTerminalContainer = ViewBindings.findChildViewById(rootView, id);
            if (arrivalTerminalContainer == null) {
                break missingId;
            }

            id = R.id.arrivalTerminalLabel;
            TextView arrivalTerminalLabel = ViewBindings.findChildViewById(rootView, id);
            if (arrivalTerminalLabel == null) {
                break missingId;
            }

            id = R.id.arrivalTerminalValue;
            TextView arrivalTerminalValue = ViewBindings.findChildViewById(rootView, id);
            if (arrivalTerminalValue == null) {
                break missingId;
            }

            // button is looked up as a TextView, like the label and value views, so its layout
            // element must be a TextView or a subclass.
            id = R.id.button;
            TextView button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.departureActualContainer;
            LinearLayout departureActualContainer = ViewBindings.findChildViewById(rootView, id);
            if (departureActualContainer == null) {
                break missingId;
            }

            id = R.id.departureActualLabel;
            TextView departureActualLabel = ViewBindings.findChildViewById(rootView, id);
            if (departureActualLabel == null) {
                break missingId;
            }

            id = R.id.departureActualValue;
            TextView departureActualValue = ViewBindings.findChildViewById(rootView, id);
            if (departureActualValue == null) {
                break missingId;
            }

            id = R.id.departureCityContainer;
            LinearLayout departureCityContainer = ViewBindings.findChildViewById(rootView, id);
            if (departureCityContainer == null) {
                break missingId;
            }

            id = R.id.departureCityLabel;
            TextView departureCityLabel = ViewBindings.findChildViewById(rootView, id);
            if (departureCityLabel == null) {
                break missingId;
            }

            id = R.id.departureCityValue;
            TextView departureCityValue = ViewBindings.findChildViewById(rootView, id);
            if (departureCityValue == null) {
                break missingId;
            }

            id = R.id.departureContainer;
            LinearLayout departureContainer = ViewBindings.findChildViewById(rootView, id);
            if (departureContainer == null) {
                break missingId;
            }

            id = R.id.departureEstimatedContainer;
            LinearLayout departureEstimatedContainer = ViewBindings.findChildViewById(rootView, id);
            if (departureEstimatedContainer == null) {
                break missingId;
            }

            id = R.id.departureEstimatedLabel;
            TextView departureEstimatedLabel = ViewBindings.findChildViewById(rootView, id);
            if (departureEstimatedLabel == null) {
                break missingId;
            }

            id = R.id.departureEstimatedValue;
            TextView departureEstimatedValue = ViewBindings.findChildViewById(rootView, id);
            if (departureEstimatedValue == null) {
                break missingId;
            }

            id = R.id.departureScheduledContainer;
            LinearLayout departureScheduledContainer = ViewBindings.findChildViewById(rootView, id);
            if (departureScheduledContainer == null) {
                break missingId;
            }

            id = R.id.departureScheduledLabel;
            TextView departureScheduledLabel = ViewBindings.findChildViewById(rootView, id);
            if (departureScheduledLabel == null) {
                break missingId;
            }

            id = R.id.departureScheduledValue;
            TextView departureScheduledValue = ViewBindings.findChildViewById(rootView, id);
            if (departureScheduledValue == null) {
                break missingId;
            }

            id = R.id.departureTerminalContainer;
            LinearLayout departureTerminalContainer = ViewBindings.findChildViewById(rootView, id);
            if (departureTerminalContainer == null) {
                break missingId;
            }

            id = R.id.departureTerminalLabel;
            TextView departureTerminalLabel = ViewBindings.findChildViewById(rootView, id);
            if (departureTerminalLabel == null) {
                break missingId;
            }

            id = R.id.departureTerminalValue;
            TextView departureTerminalValue = ViewBindings.findChildViewById(rootView, id);
            if (departureTerminalValue == null) {
                break missingId;
            }

            id = R.id.flightNameLabel;
            TextView flightNameLabel = ViewBindings.findChildViewById(rootView, id);
            if (flightNameLabel == null) {
                break missingId;
            }

            id = R.id.flightStatusLabel;
            TextView flightStatusLabel = ViewBindings.findChildViewById(rootView, id);
            if (flightStatusLabel == null) {
                break missingId;
            }

            id = R.id.headerContainer;
            LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
            if (headerContainer == null) {
                break missingId;
            }

            // This lookup and those for lineTopBall and midLine assign to RelativeLayout locals,
            // so a different view type under these IDs fails with a ClassCastException here.
            id = R.id.lineBottomBall;
            RelativeLayout lineBottomBall = ViewBindings.findChildViewById(rootView, id);
            if (lineBottomBall == null) {
                break missingId;
            }

            id = R.id.lineContainer;
            LinearLayout lineContainer = ViewBindings.findChildViewById(rootView, id);
            if (lineContainer == null) {
                break missingId;
            }

            id = R.id.lineTopBall;
            RelativeLayout lineTopBall = ViewBindings.findChildViewById(rootView, id);
            if (lineTopBall == null) {
                break missingId;
            }

            id = R.id.messageLabel;
            TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
            if (messageLabel == null) {
                break missingId;
            }

            id = R.id.midLine;
            RelativeLayout midLine = ViewBindings.findChildViewById(rootView, id);
            if (midLine == null) {
                break missingId;
            }

            id = R.id.scheduleBarContainer;
            LinearLayout scheduleBarContainer = ViewBindings.findChildViewById(rootView, id);
            if (scheduleBarContainer == null) {
                break missingId;
            }

            // This lookup and the next use snake_case IDs, unlike every other lookup in this
            // method. The locals and fields are still named in camelCase.
            id = R.id.schedule_progress_bar;
            ProgressBar scheduleProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (scheduleProgressBar == null) {
                break missingId;
            }

            id = R.id.schedule_text_view;
            TextView scheduleTextView = ViewBindings.findChildViewById(rootView, id);
            if (scheduleTextView == null) {
                break missingId;
            }

            // Reached only when all 44 lookups succeeded. The argument order must match the
            // constructor's parameter order exactly. The cast throws ClassCastException if the
            // layout root is not a LinearLayout.
            return new FlightStatusLayoutBinding((LinearLayout) rootView, arrivalActualContainer,
                    arrivalActualLabel, arrivalActualValue, arrivalCityContainer, arrivalCityLabel,
                    arrivalCityValue, arrivalContainer, arrivalEstimatedContainer,
                    arrivalEstimatedLabel, arrivalEstimatedValue, arrivalScheduledContainer,
                    arrivalScheduledLabel, arrivalScheduledValue, arrivalTerminalContainer,
                    arrivalTerminalLabel, arrivalTerminalValue, button, departureActualContainer,
                    departureActualLabel, departureActualValue, departureCityContainer,
                    departureCityLabel, departureCityValue, departureContainer,
                    departureEstimatedContainer, departureEstimatedLabel, departureEstimatedValue,
                    departureScheduledContainer, departureScheduledLabel, departureScheduledValue,
                    departureTerminalContainer, departureTerminalLabel, departureTerminalValue,
                    flightNameLabel, flightStatusLabel, headerContainer, lineBottomBall,
                    lineContainer, lineTopBall, messageLabel, midLine, scheduleBarContainer,
                    scheduleProgressBar, scheduleTextView);
        }
        // Reached only through a break, with id holding the first ID whose lookup returned null.
        // getResourceName gives the full package:type/entry name for that ID, so the message
        // identifies the exact layout entry to check.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning null, so callers never receive a binding with absent views
        // and need no null checks on its fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
