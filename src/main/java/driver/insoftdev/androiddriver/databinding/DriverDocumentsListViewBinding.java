/*
 * Binds a layout whose root is a RelativeLayout and which has two required children: a
 * LinearLayout content container and a CustomSegmentedControl. Either inflate overload creates the
 * view tree and delegates to bind. bind looks the children up in order and builds the binding only
 * if both exist. Otherwise it throws a NullPointerException naming the first missing id.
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

/**
 * ViewBinding class for DriverDocumentsListView.
 */
public final class DriverDocumentsListViewBinding implements ViewBinding {

    /**
     * Typed as RelativeLayout so that getRoot returns that type without a cast at the call site.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout contentContainer;

    @NonNull
    public final CustomSegmentedControl segmentedControl;

    private DriverDocumentsListViewBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout contentContainer,
            @NonNull CustomSegmentedControl segmentedControl) {
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.segmentedControl = segmentedControl;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DriverDocumentsListViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DriverDocumentsListViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false gives the root layout params from the parent but
        // returns the layout's own root. The separate addView needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.driver_documents_list_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DriverDocumentsListViewBinding bind(@NonNull View rootView) {
        // id holds the child being looked up, so a missing one can be reported
        int id = R.id.contentContainer;
        // contentContainer is checked first. If it is absent, the segmented control is never
        // looked up and the message names contentContainer.
        LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, R.id.contentContainer);
        if (contentContainer != null) {
            id = R.id.segmentedControl;
            CustomSegmentedControl segmentedControl = ViewBindings.findChildViewById(rootView, R.id.segmentedControl);
            if (segmentedControl != null) {
                // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
                return new DriverDocumentsListViewBinding(
                    (RelativeLayout) rootView, contentContainer, segmentedControl
                );
            }
        }
        // Reached when either lookup returned null. The message carries the full resource name of
        // the id last tracked.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
