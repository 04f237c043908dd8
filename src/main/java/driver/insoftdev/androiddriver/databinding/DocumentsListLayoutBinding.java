/*
 * Binds a layout whose root is a LinearLayout and which has two required children, a
 * RelativeLayout content area and a SimpleTopBar. inflate builds the view tree and hands its root
 * to bind. bind returns the binding only when both children exist and otherwise throws with the
 * missing id's name.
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
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;

/**
 * ViewBinding class for DocumentsListLayout.
 */
public final class DocumentsListLayoutBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RelativeLayout contentContainer;

    @NonNull
    public final SimpleTopBar topBar;

    /**
     * Receives views that bind has already checked for null, in the same order bind looks them up.
     */
    private DocumentsListLayoutBinding(@NonNull LinearLayout rootView,
            @NonNull RelativeLayout contentContainer,
            @NonNull SimpleTopBar topBar) {
        this.rootView = rootView;
        this.contentContainer = contentContainer;
        this.topBar = topBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocumentsListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocumentsListLayoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching keeps the returned view the layout's root
        // while the parent supplies its layout params. A true attachToParent needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.documents_list_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocumentsListLayoutBinding bind(@NonNull View rootView) {
        // id holds the child being looked up, so a missing one can be reported
        int id = R.id.contentContainer;
        RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, R.id.contentContainer);
        if (contentContainer != null) {
            id = R.id.topBar;
            // Looked up only once contentContainer exists, so if both are absent the message names
            // contentContainer.
            SimpleTopBar topBar = ViewBindings.findChildViewById(rootView, R.id.topBar);
            if (topBar != null) {
                // The cast requires the layout's root to be a LinearLayout.
                return new DocumentsListLayoutBinding(
                    (LinearLayout) rootView, contentContainer, topBar
                );
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
