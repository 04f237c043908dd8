/*
 * Binds a layout with a LinearLayout root and holds twelve required children: containers, text
 * labels, two FAIcon views, a ListView, a CustomSegmentedControl and a LineChart from the
 * MPAndroidChart library. Either inflate overload creates the view tree and calls bind. bind walks
 * the twelve ids in alphabetical order, stopping at the first one not found. Only a complete set
 * reaches the private constructor, so every public field of a built binding holds a view. A
 * missing id produces a NullPointerException naming it, and a view whose class does not match its
 * field type fails with a ClassCastException during lookup.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.CustomSegmentedControl;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

/**
 * ViewBinding class for EarningsList.
 */
public final class EarningsListBinding implements ViewBinding {

    /**
     * Top of the inflated tree, returned by getRoot. Every public field is one of its descendants.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout chartContainer;

    @NonNull
    public final AppCompatTextView chartDetailsLabel;

    /**
     * Typed as the charting library's LineChart, so the layout must declare this id with that
     * class or a subclass, or lookup fails with a cast error.
     */
    @NonNull
    public final LineChart compareChart;

    @NonNull
    public final RelativeLayout earningsHeaderView;

    @NonNull
    public final FAIcon earningsIntervalIcon;

    @NonNull
    public final ListView earningsListView;

    @NonNull
    public final LinearLayout earningsTotalContainer;

    @NonNull
    public final AppCompatTextView earningsTotalLabel;

    @NonNull
    public final AppCompatTextView earningsTotalValue;

    @NonNull
    public final FAIcon fakeDataIcon;

    @NonNull
    public final AppCompatTextView titleLabel;

    @NonNull
    public final CustomSegmentedControl viewModeControl;

    /**
     * Takes the root plus twelve children in alphabetical id order, matching the field declaration
     * order. bind passes them in that same sequence.
     */
    private EarningsListBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout chartContainer,
            @NonNull AppCompatTextView chartDetailsLabel,
            @NonNull LineChart compareChart,
            @NonNull RelativeLayout earningsHeaderView,
            @NonNull FAIcon earningsIntervalIcon,
            @NonNull ListView earningsListView,
            @NonNull LinearLayout earningsTotalContainer,
            @NonNull AppCompatTextView earningsTotalLabel,
            @NonNull AppCompatTextView earningsTotalValue,
            @NonNull FAIcon fakeDataIcon,
            @NonNull AppCompatTextView titleLabel,
            @NonNull CustomSegmentedControl viewModeControl) {
        this.rootView = rootView;
        this.chartContainer = chartContainer;
        this.chartDetailsLabel = chartDetailsLabel;
        this.compareChart = compareChart;
        this.earningsHeaderView = earningsHeaderView;
        this.earningsIntervalIcon = earningsIntervalIcon;
        this.earningsListView = earningsListView;
        this.earningsTotalContainer = earningsTotalContainer;
        this.earningsTotalLabel = earningsTotalLabel;
        this.earningsTotalValue = earningsTotalValue;
        this.fakeDataIcon = fakeDataIcon;
        this.titleLabel = titleLabel;
        this.viewModeControl = viewModeControl;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EarningsListBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout params come only from the layout itself until it is
        // added to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EarningsListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching lets the parent supply layout params
        // while returning the layout's root rather than the parent. A true attachToParent requires
        // a non-null parent for addView.
        View root = inflater.inflate(R.layout.earnings_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EarningsListBinding bind(@NonNull View rootView) {
        // id holds the child being looked up, so a missing one can be reported
        int id = R.id.chartContainer;
        // Each later lookup sits inside the success branch of the one before. For example, if
        // earningsListView is absent, the seven ids after it are never searched and the error
        // names earningsListView, even when others are missing too.
        LinearLayout chartContainer = ViewBindings.findChildViewById(rootView, R.id.chartContainer);
        if (chartContainer != null) {
            id = R.id.chartDetailsLabel;
            AppCompatTextView chartDetailsLabel = ViewBindings.findChildViewById(rootView, R.id.chartDetailsLabel);
            if (chartDetailsLabel != null) {
                id = R.id.compareChart;
                // The generic lookup casts to LineChart on assignment, so a differently typed view
                // under this id throws ClassCastException rather than reaching the null check.
                LineChart compareChart = ViewBindings.findChildViewById(rootView, R.id.compareChart);
                if (compareChart != null) {
                    id = R.id.earningsHeaderView;
                    RelativeLayout earningsHeaderView = ViewBindings.findChildViewById(rootView,
                            R.id.earningsHeaderView);
                    if (earningsHeaderView != null) {
                        id = R.id.earningsIntervalIcon;
                        FAIcon earningsIntervalIcon = ViewBindings.findChildViewById(rootView,
                                R.id.earningsIntervalIcon);
                        if (earningsIntervalIcon != null) {
                            id = R.id.earningsListView;
                            ListView earningsListView = ViewBindings.findChildViewById(rootView, R.id.earningsListView);
                            if (earningsListView != null) {
                                id = R.id.earningsTotalContainer;
                                LinearLayout earningsTotalContainer = ViewBindings.findChildViewById(rootView,
                                        R.id.earningsTotalContainer);
                                if (earningsTotalContainer != null) {
                                    id = R.id.earningsTotalLabel;
                                    AppCompatTextView earningsTotalLabel = ViewBindings.findChildViewById(rootView,
                                            R.id.earningsTotalLabel);
                                    if (earningsTotalLabel != null) {
                                        id = R.id.earningsTotalValue;
                                        AppCompatTextView earningsTotalValue = ViewBindings.findChildViewById(rootView,
                                                R.id.earningsTotalValue);
                                        if (earningsTotalValue != null) {
                                            id = R.id.fakeDataIcon;
                                            FAIcon fakeDataIcon = ViewBindings.findChildViewById(rootView,
                                                    R.id.fakeDataIcon);
                                            if (fakeDataIcon != null) {
                                                id = R.id.titleLabel;
                                                AppCompatTextView titleLabel = ViewBindings.findChildViewById(rootView,
                                                        R.id.titleLabel);
                                                if (titleLabel != null) {
                                                    id = R.id.viewModeControl;
                                                    // This is the last of the twelve lookups. Only if it
                                                    // succeeds does control reach the constructor below.
                                                    CustomSegmentedControl viewModeControl = ViewBindings
                                                            .findChildViewById(rootView, R.id.viewModeControl);
                                                    if (viewModeControl != null) {
                                                        // The cast throws ClassCastException if the layout's
                                                        // root is not a LinearLayout.
                                                        return new EarningsListBinding(
                                                            (LinearLayout) rootView, chartContainer, chartDetailsLabel,
                                                            compareChart, earningsHeaderView, earningsIntervalIcon,
                                                            earningsListView, earningsTotalContainer,
                                                            earningsTotalLabel, earningsTotalValue, fakeDataIcon,
                                                            titleLabel, viewModeControl
                                                        );
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null. id still holds that lookup's id, and
        // getResourceName gives its full package-qualified name for the message.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
