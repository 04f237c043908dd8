/*
 * Binds a layout with a LinearLayout root and exposes six required children: two ToggleTextView
 * buttons, a CustomSegmentedControl, two RelativeLayouts and a LinearLayout. Control flows from
 * either inflate overload into bind, which looks each child up by id in alphabetical order. The
 * binding is built only when all six are found. A missing child ends binding with a
 * NullPointerException naming its id, so a layout edit that removes or renames one of these ids
 * fails when the layout is inflated, not when the field is first used.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.CustomSegmentedControl;
import driver.insoftdev.androiddriver.userInterface.custom.ToggleTextView;

/**
 * ViewBinding class for DynamicJobViewLayout.
 */
public final class DynamicJobViewLayoutBinding implements ViewBinding {

    /**
     * Top of the inflated tree, returned by getRoot. The six public fields are descendants of it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout centerContainer;

    @NonNull
    public final CustomSegmentedControl jobsSegmentedControl;

    @NonNull
    public final RelativeLayout segmentedControlBottomLine;

    @NonNull
    public final ToggleTextView availabilityButton;

    @NonNull
    public final ToggleTextView shiftButton;

    @NonNull
    public final LinearLayout statusesLayout;

    /**
     * Parameters are in alphabetical id order, which differs from the field declaration order.
     * Callers must match by position, as bind does.
     */
    private DynamicJobViewLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull ToggleTextView availabilityButton,
            @NonNull RelativeLayout centerContainer,
            @NonNull CustomSegmentedControl jobsSegmentedControl,
            @NonNull RelativeLayout segmentedControlBottomLine,
            @NonNull ToggleTextView shiftButton,
            @NonNull LinearLayout statusesLayout) {
        this.rootView = rootView;
        this.availabilityButton = availabilityButton;
        this.centerContainer = centerContainer;
        this.jobsSegmentedControl = jobsSegmentedControl;
        this.segmentedControlBottomLine = segmentedControlBottomLine;
        this.shiftButton = shiftButton;
        this.statusesLayout = statusesLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DynamicJobViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DynamicJobViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater uses the parent only for layout params, so the returned view is the layout
        // root that bind expects. attachToParent true with a null parent makes addView throw.
        View root = inflater.inflate(R.layout.dynamic_job_view_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DynamicJobViewLayoutBinding bind(@NonNull View rootView) {
        // id holds the child being looked up, so a missing one can be reported
        int id = R.id.availabilityButton;
        // Lookups go availabilityButton, centerContainer, jobsSegmentedControl,
        // segmentedControlBottomLine, shiftButton, statusesLayout. If shiftButton and
        // statusesLayout are both absent, id ends as shiftButton and that is the name reported.
        ToggleTextView availabilityButton = ViewBindings.findChildViewById(rootView, R.id.availabilityButton);
        if (availabilityButton != null) {
            id = R.id.centerContainer;
            RelativeLayout centerContainer = ViewBindings.findChildViewById(rootView, R.id.centerContainer);
            if (centerContainer != null) {
                id = R.id.jobsSegmentedControl;
                // The generic lookup casts to the declared local type. If the layout declares this
                // id with an incompatible view class, the assignment throws ClassCastException
                // before the null check is reached.
                CustomSegmentedControl jobsSegmentedControl = ViewBindings.findChildViewById(rootView,
                        R.id.jobsSegmentedControl);
                if (jobsSegmentedControl != null) {
                    id = R.id.segmentedControlBottomLine;
                    RelativeLayout segmentedControlBottomLine = ViewBindings.findChildViewById(rootView,
                            R.id.segmentedControlBottomLine);
                    if (segmentedControlBottomLine != null) {
                        id = R.id.shiftButton;
                        ToggleTextView shiftButton = ViewBindings.findChildViewById(rootView, R.id.shiftButton);
                        if (shiftButton != null) {
                            id = R.id.statusesLayout;
                            LinearLayout statusesLayout = ViewBindings.findChildViewById(rootView, R.id.statusesLayout);
                            if (statusesLayout != null) {
                                // Reached only when all six lookups returned views. The cast
                                // requires a LinearLayout root.
                                return new DynamicJobViewLayoutBinding(
                                    (LinearLayout) rootView, availabilityButton, centerContainer,
                                    jobsSegmentedControl, segmentedControlBottomLine, shiftButton, statusesLayout
                                );
                            }
                        }
                    }
                }
            }
        }
        // Reached on the first null lookup. getResourceName expands the tracked id into its full
        // resource name.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
