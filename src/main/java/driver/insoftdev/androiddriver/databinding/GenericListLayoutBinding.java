/*
 * Wraps the generic_list_layout resource. inflate creates the layout and passes its root to bind,
 * which finds the ListView and the SimpleTopBar by ID and builds the binding, or throws a
 * NullPointerException naming the first view missing. The root must be a LinearLayout; it is kept
 * privately and returned by getRoot.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;

public final class GenericListLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView genericListView;

    @NonNull
    public final SimpleTopBar simpleTopBar;

    private GenericListLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull ListView genericListView, @NonNull SimpleTopBar simpleTopBar) {
        this.rootView = rootView;
        this.genericListView = genericListView;
        this.simpleTopBar = simpleTopBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GenericListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GenericListLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, so the view returned is the layout root, not parent. When
        // attachToParent is true, parent must be non-null for the addView call.
        View root = inflater.inflate(R.layout.generic_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GenericListLayoutBinding bind(@NonNull View rootView) {
        int id;
        // A break jumps to the error code with id still holding the ID of the lookup that failed.
        // genericListView is checked first, so if both views are absent the message names
        // genericListView.
        missingId: {
            id = R.id.genericListView;
            ListView genericListView = ViewBindings.findChildViewById(rootView, id);
            if (genericListView == null) {
                break missingId;
            }

            id = R.id.simpleTopBar;
            SimpleTopBar simpleTopBar = ViewBindings.findChildViewById(rootView, id);
            if (simpleTopBar == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout and throws ClassCastException
            // otherwise.
            return new GenericListLayoutBinding((LinearLayout) rootView, genericListView,
                    simpleTopBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
