/*
 * Binds the add_review_layout layout to typed fields: a LinearLayout root and eight child views.
 * inflate inflates without attaching, adds the root to the parent only when asked, and hands it to
 * bind. bind looks up each child by ID in field order and either returns a fully populated binding
 * or throws a NullPointerException naming the first missing ID.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import driver.insoftdev.androiddriver.R;

/**
 * A view binding class for the layout file {@code R.layout.add_review_layout}.
 *
 * @see AddReviewLayoutBinding#inflate(LayoutInflater, ViewGroup, boolean)
 * @see AddReviewLayoutBinding#bind(View)
 */
public final class AddReviewLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; not exposed as a public field, unlike the children.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout buttonContainer1;

  @NonNull
  public final RelativeLayout buttonContainer2;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final TextView confirmTextView;

  @NonNull
  public final TextView declineTextView;

  @NonNull
  public final SimpleRatingBar ratingBar;

  @NonNull
  public final AppCompatEditText textField;

  @NonNull
  public final TextView titleLabel;

  /**
   * Private; bind is the only caller and passes only views it has already checked for null.
   */
  private AddReviewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonContainer1, @NonNull RelativeLayout buttonContainer2,
      @NonNull LinearLayout buttonsContainer, @NonNull TextView confirmTextView,
      @NonNull TextView declineTextView, @NonNull SimpleRatingBar ratingBar,
      @NonNull AppCompatEditText textField, @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.buttonContainer1 = buttonContainer1;
    this.buttonContainer2 = buttonContainer2;
    this.buttonsContainer = buttonsContainer;
    this.confirmTextView = confirmTextView;
    this.declineTextView = declineTextView;
    this.ratingBar = ratingBar;
    this.textField = textField;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddReviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddReviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the root view is returned; when attachToParent is true,
    // parent must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.add_review_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddReviewLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // Breaking out of this block leaves id set to the lookup that failed, which the code after the
    // block turns into the error message.
    missingId: {
      id = R.id.buttonContainer1;
      RelativeLayout buttonContainer1 = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer1 == null) {
        break missingId;
      }

      id = R.id.buttonContainer2;
      RelativeLayout buttonContainer2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonContainer2 == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.confirmTextView;
      TextView confirmTextView = ViewBindings.findChildViewById(rootView, id);
      if (confirmTextView == null) {
        break missingId;
      }

      id = R.id.declineTextView;
      TextView declineTextView = ViewBindings.findChildViewById(rootView, id);
      if (declineTextView == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      SimpleRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.textField;
      // The found view is cast to AppCompatEditText, so a different view class under this ID
      // throws ClassCastException instead of taking the missing-view path.
      AppCompatEditText textField = ViewBindings.findChildViewById(rootView, id);
      if (textField == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      return new AddReviewLayoutBinding((LinearLayout) rootView, buttonContainer1, buttonContainer2,
          buttonsContainer, confirmTextView, declineTextView, ratingBar, textField, titleLabel);
    }
    // The full resource name, such as "driver.insoftdev.androiddriver:id/textField", identifies
    // which required view is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
