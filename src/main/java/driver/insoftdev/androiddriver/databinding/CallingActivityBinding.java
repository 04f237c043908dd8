/*
 * Gives typed access to the calling_activity layout, whose root is a ConstraintLayout holding
 * labels, a hang-up icon in its own container, two ToggleIconButton views, a loading indicator and
 * a circular image. The two inflate methods inflate the layout and pass it to bind. bind looks up
 * the nine required children in field order and builds the binding only when every one is found.
 * Otherwise it throws a NullPointerException that names the first missing id. The instance holds
 * only these final references and returns the root through getRoot.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.ToggleIconButton;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

/**
 * This class wraps the viewBinding of calling_activity.xml
 */
public final class CallingActivityBinding implements ViewBinding {
    /**
     * Same object bind received; exposed through getRoot, typed as ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView actionLabel;

    @NonNull
    public final FAIcon hangupIcon;

    /**
     * A ConstraintLayout child separate from the root; it is looked up by its own id like any
     * other view.
     */
    @NonNull
    public final ConstraintLayout hangupIconContainer;

    /**
     * Found by the id linearLayout; the root is not matched here, because only descendants are
     * searched.
     */
    @NonNull
    public final LinearLayout linearLayout;

    /**
     * Typed as the library's AVLoadingIndicatorView, so the view under this id must be that class
     * or a subclass.
     */
    @NonNull
    public final AVLoadingIndicatorView loadingIndicator;

    @NonNull
    public final ToggleIconButton micIcon;

    /**
     * Typed as CircleImageView from the circleimageview library; a view of another class with this
     * id throws ClassCastException in bind.
     */
    @NonNull
    public final CircleImageView personImage;

    @NonNull
    public final TextView recipientLabel;

    @NonNull
    public final ToggleIconButton speekerIcon;

    /**
     * Private; bind is the only caller and passes only views it has checked for null.
     */
    private CallingActivityBinding(@NonNull ConstraintLayout rootView,
            @NonNull TextView actionLabel, @NonNull FAIcon hangupIcon,
            @NonNull ConstraintLayout hangupIconContainer, @NonNull LinearLayout linearLayout,
            @NonNull AVLoadingIndicatorView loadingIndicator, @NonNull ToggleIconButton micIcon,
            @NonNull CircleImageView personImage, @NonNull TextView recipientLabel,
            @NonNull ToggleIconButton speekerIcon) {
        this.rootView = rootView;
        this.actionLabel = actionLabel;
        this.hangupIcon = hangupIcon;
        this.hangupIconContainer = hangupIconContainer;
        this.linearLayout = linearLayout;
        this.loadingIndicator = loadingIndicator;
        this.micIcon = micIcon;
        this.personImage = personImage;
        this.recipientLabel = recipientLabel;
        this.speekerIcon = speekerIcon;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CallingActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CallingActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is left false so the returned view is this layout and not the parent; the parent
        // only shapes the root's layout params.
        View root = inflater.inflate(R.layout.calling_activity, parent, false);
        // Needs a non-null parent when true, because addView is called on it without a check.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each id is searched among rootView's descendants, and the first null result ends the search.
     * A root that is not a ViewGroup therefore fails at actionLabel.
     */
    @NonNull
    public static CallingActivityBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first missing view.
        int id;
        missingId: {
            id = R.id.actionLabel;
            TextView actionLabel = ViewBindings.findChildViewById(rootView, id);
            if (actionLabel == null) {
                break missingId;
            }

            id = R.id.hangupIcon;
            FAIcon hangupIcon = ViewBindings.findChildViewById(rootView, id);
            if (hangupIcon == null) {
                break missingId;
            }

            id = R.id.hangupIconContainer;
            ConstraintLayout hangupIconContainer = ViewBindings.findChildViewById(rootView, id);
            if (hangupIconContainer == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.loadingIndicator;
            AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = R.id.micIcon;
            // micIcon and speekerIcon share the type ToggleIconButton but are found by different
            // ids, so one cannot stand in for the other.
            ToggleIconButton micIcon = ViewBindings.findChildViewById(rootView, id);
            if (micIcon == null) {
                break missingId;
            }

            id = R.id.personImage;
            CircleImageView personImage = ViewBindings.findChildViewById(rootView, id);
            if (personImage == null) {
                break missingId;
            }

            id = R.id.recipientLabel;
            TextView recipientLabel = ViewBindings.findChildViewById(rootView, id);
            if (recipientLabel == null) {
                break missingId;
            }

            // If both recipientLabel and speekerIcon are missing, the search stops earlier at
            // recipientLabel and only that name is reported.
            id = R.id.speekerIcon;
            ToggleIconButton speekerIcon = ViewBindings.findChildViewById(rootView, id);
            if (speekerIcon == null) {
                break missingId;
            }

            // Reached only after all nine lookups returned views; the cast throws
            // ClassCastException if the root is not a ConstraintLayout.
            return new CallingActivityBinding((ConstraintLayout) rootView, actionLabel, hangupIcon,
                    hangupIconContainer, linearLayout, loadingIndicator, micIcon, personImage,
                    recipientLabel, speekerIcon);
        }
        // Reached only through a break; the numeric id becomes a package:type/entry name so the
        // message names the view.
        String missingId = rootView.getResources().getResourceName(id);
        // No partial binding is returned; a caller that tolerates a missing view must catch this
        // exception.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
