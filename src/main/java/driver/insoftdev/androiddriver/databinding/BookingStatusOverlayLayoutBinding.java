/*
 * Gives typed access to the booking_status_overlay_layout layout, whose root is a RelativeLayout.
 * The two inflate methods inflate it and hand it to bind, and bind finds each required child by id
 * in field order. One field, layout, is not looked up but is the root itself, so it and getRoot
 * return the same object. A missing child stops bind with an exception naming that id, so a built
 * instance holds no null view.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

/**
 * This class wraps the viewBinding of booking_status_overlay_layout.xml
 */
public final class BookingStatusOverlayLayoutBinding implements ViewBinding {
    /**
     * Returned by getRoot; the public layout field points to the same RelativeLayout.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FAIcon backIcon;

    @NonNull
    public final AppCompatTextView chargeTypeLabel;

    @NonNull
    public final FAIcon closeIcon;

    /**
     * Same object as rootView, given its own public name; it is never searched for, so it cannot
     * be the cause of a failed bind.
     */
    @NonNull
    public final RelativeLayout layout;

    @NonNull
    public final LinearLayout overlayContainer;

    @NonNull
    public final AppCompatTextView statusText;

    @NonNull
    public final AppCompatTextView totalChargeLabel;

    /**
     * Private; bind passes the root twice, once as rootView and once as layout.
     */
    private BookingStatusOverlayLayoutBinding(@NonNull RelativeLayout rootView,
            @NonNull FAIcon backIcon, @NonNull AppCompatTextView chargeTypeLabel,
            @NonNull FAIcon closeIcon, @NonNull RelativeLayout layout,
            @NonNull LinearLayout overlayContainer, @NonNull AppCompatTextView statusText,
            @NonNull AppCompatTextView totalChargeLabel) {
        this.rootView = rootView;
        this.backIcon = backIcon;
        this.chargeTypeLabel = chargeTypeLabel;
        this.closeIcon = closeIcon;
        this.layout = layout;
        this.overlayContainer = overlayContainer;
        this.statusText = statusText;
        this.totalChargeLabel = totalChargeLabel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BookingStatusOverlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookingStatusOverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is left false so LayoutInflater returns this layout and not the parent; parent is
        // passed only so the root's layout params fit it.
        View root = inflater.inflate(R.layout.booking_status_overlay_layout, parent, false);
        // A true flag with a null parent throws at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Searches only rootView's descendants, so a root that is not a ViewGroup fails at backIcon,
     * the first id checked.
     */
    @NonNull
    public static BookingStatusOverlayLayoutBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.backIcon;
            FAIcon backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.chargeTypeLabel;
            AppCompatTextView chargeTypeLabel = ViewBindings.findChildViewById(rootView, id);
            if (chargeTypeLabel == null) {
                break missingId;
            }

            // Declared as FAIcon; a view with this id of any other class makes the assignment
            // throw ClassCastException instead of breaking out.
            id = R.id.closeIcon;
            FAIcon closeIcon = ViewBindings.findChildViewById(rootView, id);
            if (closeIcon == null) {
                break missingId;
            }

            // Taken from the root by a cast rather than a lookup, because findChildViewById never
            // returns the root itself. The cast throws ClassCastException for a non-RelativeLayout
            // root before overlayContainer is checked.
            RelativeLayout layout = (RelativeLayout) rootView;

            id = R.id.overlayContainer;
            LinearLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
            if (overlayContainer == null) {
                break missingId;
            }

            id = R.id.statusText;
            AppCompatTextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // If both statusText and totalChargeLabel are missing, id stops at statusText and only
            // that name is reported.
            id = R.id.totalChargeLabel;
            AppCompatTextView totalChargeLabel = ViewBindings.findChildViewById(rootView, id);
            if (totalChargeLabel == null) {
                break missingId;
            }

            // The root is cast a second time here; this is the same object already held in layout.
            return new BookingStatusOverlayLayoutBinding((RelativeLayout) rootView, backIcon,
                    chargeTypeLabel, closeIcon, layout, overlayContainer, statusText,
                    totalChargeLabel);
        }
        // Reached only through a break; getResourceName turns the numeric id into a readable name
        // for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
