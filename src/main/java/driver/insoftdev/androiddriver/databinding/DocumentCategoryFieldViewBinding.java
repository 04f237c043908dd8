/*
 * Wraps one inflated layout and keeps direct references to eight required child views, so callers
 * need no repeated id lookups. Both inflate overloads turn the layout resource into a view tree
 * and pass its root to bind. bind finds each child by id in a fixed order and either builds the
 * binding or throws, naming the first id it could not find. The root must be a LinearLayout,
 * because bind casts it. Every reference is final and set once in the private constructor, so a
 * binding stays tied to the tree it was built from.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

/**
 * ViewBinding class for DocumentCategoryFieldView.
 */
public final class DocumentCategoryFieldViewBinding implements ViewBinding {

    /**
     * Top of the inflated tree, reachable only through getRoot. The public fields below are
     * descendants looked up under it.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The public view fields are non-null once built. bind is the only caller of the private
     * constructor, and it calls it only after every lookup succeeded.
     */
    @NonNull
    public final LinearLayout contentView;

    @NonNull
    public final AppCompatTextView titleLabel;

    @NonNull
    public final AppCompatTextView descriptionLabel;

    @NonNull
    public final LinearLayout editContainer;

    @NonNull
    public final LinearLayout detailsContainer;

    @NonNull
    public final AppCompatTextView editLabel;

    @NonNull
    public final AppCompatTextView cancelLabel;

    @NonNull
    public final AppCompatTextView saveLabel;

    /**
     * Parameters follow alphabetical id order rather than field declaration order, so views must
     * be passed by that position. bind passes them that way.
     */
    private DocumentCategoryFieldViewBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatTextView cancelLabel,
            @NonNull LinearLayout contentView,
            @NonNull AppCompatTextView descriptionLabel,
            @NonNull LinearLayout detailsContainer,
            @NonNull LinearLayout editContainer,
            @NonNull AppCompatTextView editLabel,
            @NonNull AppCompatTextView saveLabel,
            @NonNull AppCompatTextView titleLabel) {
        this.rootView = rootView;
        this.cancelLabel = cancelLabel;
        this.contentView = contentView;
        this.descriptionLabel = descriptionLabel;
        this.detailsContainer = detailsContainer;
        this.editContainer = editContainer;
        this.editLabel = editLabel;
        this.saveLabel = saveLabel;
        this.titleLabel = titleLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocumentCategoryFieldViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container until it is
        // added somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocumentCategoryFieldViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching lets the inflater build the root's layout
        // params from the parent. The returned view stays the layout's own root and not the
        // parent, which bind needs. When attachToParent is true, the parent must be non-null or
        // addView throws.
        View root = inflater.inflate(R.layout.document_category_field_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocumentCategoryFieldViewBinding bind(@NonNull View rootView) {
        // id holds the child being looked up, so a missing one can be reported
        int id = R.id.cancelLabel;
        // Each lookup runs only if every earlier one succeeded. When several views are absent, the
        // error names the earliest in this order: with both editLabel and saveLabel missing, id
        // last holds editLabel, so that name is reported.
        AppCompatTextView cancelLabel = ViewBindings.findChildViewById(rootView, R.id.cancelLabel);
        if (cancelLabel != null) {
            id = R.id.contentView;
            LinearLayout contentView = ViewBindings.findChildViewById(rootView, R.id.contentView);
            if (contentView != null) {
                id = R.id.descriptionLabel;
                AppCompatTextView descriptionLabel = ViewBindings.findChildViewById(rootView, R.id.descriptionLabel);
                if (descriptionLabel != null) {
                    id = R.id.detailsContainer;
                    LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, R.id.detailsContainer);
                    if (detailsContainer != null) {
                        id = R.id.editContainer;
                        LinearLayout editContainer = ViewBindings.findChildViewById(rootView, R.id.editContainer);
                        if (editContainer != null) {
                            id = R.id.editLabel;
                            AppCompatTextView editLabel = ViewBindings.findChildViewById(rootView, R.id.editLabel);
                            if (editLabel != null) {
                                id = R.id.saveLabel;
                                AppCompatTextView saveLabel = ViewBindings.findChildViewById(rootView, R.id.saveLabel);
                                if (saveLabel != null) {
                                    id = R.id.titleLabel;
                                    AppCompatTextView titleLabel = ViewBindings.findChildViewById(rootView,
                                            R.id.titleLabel);
                                    if (titleLabel != null) {
                                        // The cast throws ClassCastException if the layout's root
                                        // is not a LinearLayout.
                                        return new DocumentCategoryFieldViewBinding(
                                            (LinearLayout) rootView, cancelLabel, contentView, descriptionLabel,
                                            detailsContainer, editContainer, editLabel, saveLabel, titleLabel
                                        );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null. getResourceName turns the tracked id into its
        // full package-qualified name for the message.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
