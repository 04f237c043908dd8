/*
 * Gives typed access to the autocomplete_input layout: a LinearLayout root with an icon, an input
 * container, a TextInputView, a ListView, a ProgressBar and a RelativeLayout. Both inflate methods
 * inflate the layout and pass it to bind. bind checks the six ids in field order and returns a
 * binding only when all are present. Otherwise it throws with the name of the first missing id, so
 * no field of a built instance is null.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.TextInputView;

/**
 * This class wraps the viewBinding of autocomplete_input.xml
 */
public final class AutocompleteInputBinding implements ViewBinding {
    /**
     * Same object bind received; exposed only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final LinearLayout inputContainer;

    /**
     * Declared as TextInputView, so the view under this id must be that class or a subclass, or
     * the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final TextInputView inputField;

    @NonNull
    public final ListView listView;

    @NonNull
    public final ProgressBar loadingIndicator;

    @NonNull
    public final RelativeLayout rightContainer;

    /**
     * Private; bind is the only caller and passes only checked, non-null views.
     */
    private AutocompleteInputBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
            @NonNull LinearLayout inputContainer, @NonNull TextInputView inputField,
            @NonNull ListView listView, @NonNull ProgressBar loadingIndicator,
            @NonNull RelativeLayout rightContainer) {
        this.rootView = rootView;
        this.icon = icon;
        this.inputContainer = inputContainer;
        this.inputField = inputField;
        this.listView = listView;
        this.loadingIndicator = loadingIndicator;
        this.rightContainer = rightContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AutocompleteInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AutocompleteInputBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is left false so the call returns this layout and not the parent. Passing parent
        // still gives the root layout params that fit it.
        View root = inflater.inflate(R.layout.autocomplete_input, parent, false);
        // Attaching needs a non-null parent, since addView is called on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup searches the descendants of rootView and not rootView itself. The first id that
     * yields null ends the search.
     */
    @NonNull
    public static AutocompleteInputBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.inputContainer;
            LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
            if (inputContainer == null) {
                break missingId;
            }

            id = R.id.inputField;
            TextInputView inputField = ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            // Ids are checked in field order. With both listView and rightContainer missing, the
            // exception names only listView.
            id = R.id.listView;
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.loadingIndicator;
            ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = R.id.rightContainer;
            RelativeLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
            if (rightContainer == null) {
                break missingId;
            }

            // Reached only after all six lookups returned views; the root is then cast to
            // LinearLayout, which throws if the layout's root is another type.
            return new AutocompleteInputBinding((LinearLayout) rootView, icon, inputContainer,
                    inputField, listView, loadingIndicator, rightContainer);
        }
        // Reached only through a break; the numeric id becomes a readable resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
