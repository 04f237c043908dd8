/*
 * Binds a layout whose root is a LinearLayoutCompat and which has six required children: two
 * LinearLayout containers and four AppCompatTextView labels. Either inflate overload turns the
 * layout resource into a view tree and passes its root to bind. bind checks each child id in
 * alphabetical order and constructs the binding only when all are present. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

/**
 * ViewBinding class for EarningsListCell.
 */
public final class EarningsListCellBinding implements ViewBinding {

    /**
     * Typed as LinearLayoutCompat, so getRoot returns that type and bind's cast needs the layout's
     * root to be one.
     */
    @NonNull
    private final LinearLayoutCompat rootView;

    @NonNull
    public final LinearLayout dateContainer;

    @NonNull
    public final LinearLayout earningCellContent;

    @NonNull
    public final AppCompatTextView earningDayLabel;

    @NonNull
    public final AppCompatTextView earningJobsCount;

    @NonNull
    public final AppCompatTextView earningMonthLabel;

    @NonNull
    public final AppCompatTextView earningValue;

    /**
     * Parameters follow alphabetical id order, which here matches the field order. bind supplies
     * them in that sequence.
     */
    private EarningsListCellBinding(@NonNull LinearLayoutCompat rootView,
            @NonNull LinearLayout dateContainer,
            @NonNull LinearLayout earningCellContent,
            @NonNull AppCompatTextView earningDayLabel,
            @NonNull AppCompatTextView earningJobsCount,
            @NonNull AppCompatTextView earningMonthLabel,
            @NonNull AppCompatTextView earningValue) {
        this.rootView = rootView;
        this.dateContainer = dateContainer;
        this.earningCellContent = earningCellContent;
        this.earningDayLabel = earningDayLabel;
        this.earningJobsCount = earningJobsCount;
        this.earningMonthLabel = earningMonthLabel;
        this.earningValue = earningValue;
    }

    @Override
    @NonNull
    public LinearLayoutCompat getRoot() {
        return rootView;
    }

    @NonNull
    public static EarningsListCellBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so no container supplies layout params until the view is
        // added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EarningsListCellBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent shapes layout params only. The returned view remains the layout's root, and
        // addView runs just when asked, requiring a non-null parent then.
        View root = inflater.inflate(R.layout.earnings_list_cell, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EarningsListCellBinding bind(@NonNull View rootView) {
        // id holds the child being looked up, so a missing one can be reported
        int id = R.id.dateContainer;
        // Lookups run dateContainer, earningCellContent, earningDayLabel, earningJobsCount,
        // earningMonthLabel, earningValue, each only after the last succeeded. If earningDayLabel
        // and earningValue are both missing, the message names earningDayLabel.
        LinearLayout dateContainer = ViewBindings.findChildViewById(rootView, R.id.dateContainer);
        if (dateContainer != null) {
            id = R.id.earningCellContent;
            LinearLayout earningCellContent = ViewBindings.findChildViewById(rootView, R.id.earningCellContent);
            if (earningCellContent != null) {
                id = R.id.earningDayLabel;
                AppCompatTextView earningDayLabel = ViewBindings.findChildViewById(rootView, R.id.earningDayLabel);
                if (earningDayLabel != null) {
                    id = R.id.earningJobsCount;
                    // The generic lookup casts to AppCompatTextView on assignment, so a view of
                    // another class under this id throws ClassCastException rather than returning
                    // null.
                    AppCompatTextView earningJobsCount = ViewBindings.findChildViewById(rootView,
                            R.id.earningJobsCount);
                    if (earningJobsCount != null) {
                        id = R.id.earningMonthLabel;
                        AppCompatTextView earningMonthLabel = ViewBindings.findChildViewById(rootView,
                                R.id.earningMonthLabel);
                        if (earningMonthLabel != null) {
                            id = R.id.earningValue;
                            AppCompatTextView earningValue = ViewBindings.findChildViewById(rootView,
                                    R.id.earningValue);
                            if (earningValue != null) {
                                // Reached only after all six lookups succeed. The cast throws
                                // ClassCastException if the root is not a LinearLayoutCompat.
                                return new EarningsListCellBinding(
                                    (LinearLayoutCompat) rootView, dateContainer, earningCellContent,
                                    earningDayLabel, earningJobsCount, earningMonthLabel, earningValue
                                );
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup. getResourceName expands the tracked id into its full
        // resource name for the message.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
