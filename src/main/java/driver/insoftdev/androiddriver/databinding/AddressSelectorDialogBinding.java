/*
 * Gives typed access to the address_selector_dialog layout: a LinearLayout root holding an
 * AutocompleteInputView and three TextViews. Both inflate methods end in bind, which checks the
 * four ids in field order. It then either builds the binding or throws with the name of the first
 * absent id.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.AutocompleteInputView;

/**
 * This class wraps the viewBinding of address_selector_dialog.xml
 */
public final class AddressSelectorDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AutocompleteInputView addressSelector;

    @NonNull
    public final TextView declineButton;

    @NonNull
    public final TextView messageLabel;

    @NonNull
    public final TextView titleLabel;

    /**
     * Private; reached only from bind once all four views were found.
     */
    private AddressSelectorDialogBinding(@NonNull LinearLayout rootView,
            @NonNull AutocompleteInputView addressSelector, @NonNull TextView declineButton,
            @NonNull TextView messageLabel, @NonNull TextView titleLabel) {
        this.rootView = rootView;
        this.addressSelector = addressSelector;
        this.declineButton = declineButton;
        this.messageLabel = messageLabel;
        this.titleLabel = titleLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AddressSelectorDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddressSelectorDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the returned view the dialog layout itself and not the parent.
        // Attaching, when asked for, happens on the next line and needs a non-null parent.
        View root = inflater.inflate(R.layout.address_selector_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Only descendants of rootView are searched. A root that is not a ViewGroup therefore fails at
     * addressSelector, the first id checked.
     */
    @NonNull
    public static AddressSelectorDialogBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.addressSelector;
            AutocompleteInputView addressSelector = ViewBindings.findChildViewById(rootView, id);
            if (addressSelector == null) {
                break missingId;
            }

            // If both declineButton and titleLabel are absent, the break here leaves id at
            // declineButton, and that is the only name reported.
            id = R.id.declineButton;
            TextView declineButton = ViewBindings.findChildViewById(rootView, id);
            if (declineButton == null) {
                break missingId;
            }

            id = R.id.messageLabel;
            TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
            if (messageLabel == null) {
                break missingId;
            }

            id = R.id.titleLabel;
            TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
            if (titleLabel == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout, even when all
            // four children were found.
            return new AddressSelectorDialogBinding((LinearLayout) rootView, addressSelector,
                    declineButton, messageLabel, titleLabel);
        }
        // The id is turned back into its resource name so the exception message says which view is
        // missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
