/*
 * Binds the location_disclaimer resource, exposing a SwitchCompat, a continue button, an FAIcon
 * and two text views under a LinearLayout root. inflate builds the tree, optionally adds it to a
 * parent, and passes the root to bind. bind requires all five children and stops at the first
 * missing one with a NullPointerException naming its id.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

public final class LocationDisclaimerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat agreeSwitch;

  @NonNull
  public final AppCompatButton continueButton;

  @NonNull
  public final FAIcon icon;

  @NonNull
  public final AppCompatTextView message;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Only bind calls this, after null checks. message and title are both AppCompatTextView, so
   * swapping those arguments would compile but cross the fields.
   */
  private LocationDisclaimerBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat agreeSwitch, @NonNull AppCompatButton continueButton,
      @NonNull FAIcon icon, @NonNull AppCompatTextView message, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.agreeSwitch = agreeSwitch;
    this.continueButton = continueButton;
    this.icon = icon;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationDisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams for the root, and the root is still returned. If
    // attachToParent is true, a null parent fails in addView.
    View root = inflater.inflate(R.layout.location_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationDisclaimerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If agreeSwitch and continueButton are found but icon is missing, id is left as R.id.icon,
    // and message and title are never looked up.
    missingId: {
      id = R.id.agreeSwitch;
      SwitchCompat agreeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (agreeSwitch == null) {
        break missingId;
      }

      id = R.id.continueButton;
      AppCompatButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.icon;
      FAIcon icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.message;
      AppCompatTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Any other type throws ClassCastException here, after all
      // five lookups succeed.
      return new LocationDisclaimerBinding((LinearLayout) rootView, agreeSwitch, continueButton,
          icon, message, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
