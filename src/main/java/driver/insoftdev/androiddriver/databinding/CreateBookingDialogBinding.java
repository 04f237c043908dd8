/*
 * Binds the create_booking_dialog layout, a RelativeLayout holding a top bar, pickup and dropoff
 * autocomplete selectors, text inputs for name, phone, service and car type, a price area, and a
 * confirm button. Callers obtain an instance through inflate or bind; inflate inflates the layout
 * and then calls bind. bind checks fourteen child IDs one after another and builds the object only
 * when none is missing, so all public fields are non-null. The price area keeps a loading
 * indicator, a value label and an error label as separate fields, which lets callers show and hide
 * each one directly.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.AutocompleteInputView;
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;
import driver.insoftdev.androiddriver.userInterface.custom.TextInputView;

public final class CreateBookingDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomContainer;

  @NonNull
  public final TextInputView carTypeInputView;

  @NonNull
  public final AppCompatTextView confirmButton;

  @NonNull
  public final AutocompleteInputView dropoffSelector;

  @NonNull
  public final TextInputView nameInputView;

  @NonNull
  public final TextInputView phoneInputView;

  @NonNull
  public final AutocompleteInputView pickupSelector;

  @NonNull
  public final RelativeLayout priceContainer;

  @NonNull
  public final AppCompatTextView priceErrorlabel;

  @NonNull
  public final AppCompatTextView priceLabel;

  @NonNull
  public final ProgressBar priceLoadingIndicator;

  @NonNull
  public final AppCompatTextView priceValueLabel;

  @NonNull
  public final TextInputView serviceInputView;

  @NonNull
  public final SimpleTopBar simpleTopBar;

  /**
   * The only constructor is private and is called only from bind, after each of its fourteen child
   * arguments has been checked to be non-null.
   */
  private CreateBookingDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomContainer, @NonNull TextInputView carTypeInputView,
      @NonNull AppCompatTextView confirmButton, @NonNull AutocompleteInputView dropoffSelector,
      @NonNull TextInputView nameInputView, @NonNull TextInputView phoneInputView,
      @NonNull AutocompleteInputView pickupSelector, @NonNull RelativeLayout priceContainer,
      @NonNull AppCompatTextView priceErrorlabel, @NonNull AppCompatTextView priceLabel,
      @NonNull ProgressBar priceLoadingIndicator, @NonNull AppCompatTextView priceValueLabel,
      @NonNull TextInputView serviceInputView, @NonNull SimpleTopBar simpleTopBar) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.carTypeInputView = carTypeInputView;
    this.confirmButton = confirmButton;
    this.dropoffSelector = dropoffSelector;
    this.nameInputView = nameInputView;
    this.phoneInputView = phoneInputView;
    this.pickupSelector = pickupSelector;
    this.priceContainer = priceContainer;
    this.priceErrorlabel = priceErrorlabel;
    this.priceLabel = priceLabel;
    this.priceLoadingIndicator = priceLoadingIndicator;
    this.priceValueLabel = priceValueLabel;
    this.serviceInputView = serviceInputView;
    this.simpleTopBar = simpleTopBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root gets no layout params from one during inflation, and it is left
   * detached.
   */
  @NonNull
  public static CreateBookingDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreateBookingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes false for attach so the parent is used only for layout params; the root is
    // added afterwards only when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.create_booking_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreateBookingDialogBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out of this block with id still set to the ID that failed, and the
    // code after the block builds the error from it.
    missingId: {
      id = R.id.bottomContainer;
      LinearLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.carTypeInputView;
      TextInputView carTypeInputView = ViewBindings.findChildViewById(rootView, id);
      if (carTypeInputView == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      AppCompatTextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.dropoffSelector;
      AutocompleteInputView dropoffSelector = ViewBindings.findChildViewById(rootView, id);
      if (dropoffSelector == null) {
        break missingId;
      }

      id = R.id.nameInputView;
      TextInputView nameInputView = ViewBindings.findChildViewById(rootView, id);
      if (nameInputView == null) {
        break missingId;
      }

      id = R.id.phoneInputView;
      TextInputView phoneInputView = ViewBindings.findChildViewById(rootView, id);
      if (phoneInputView == null) {
        break missingId;
      }

      // pickupSelector and dropoffSelector share the AutocompleteInputView type; each is matched
      // by its own ID, so swapping the IDs in the layout would swap the fields without any error.
      id = R.id.pickupSelector;
      AutocompleteInputView pickupSelector = ViewBindings.findChildViewById(rootView, id);
      if (pickupSelector == null) {
        break missingId;
      }

      id = R.id.priceContainer;
      RelativeLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      // The lowercase l in priceErrorlabel appears both in the resource ID and in the field name;
      // renaming one without the other fails to compile or makes bind throw.
      id = R.id.priceErrorlabel;
      AppCompatTextView priceErrorlabel = ViewBindings.findChildViewById(rootView, id);
      if (priceErrorlabel == null) {
        break missingId;
      }

      id = R.id.priceLabel;
      AppCompatTextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      id = R.id.priceLoadingIndicator;
      ProgressBar priceLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (priceLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.priceValueLabel;
      AppCompatTextView priceValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceValueLabel == null) {
        break missingId;
      }

      id = R.id.serviceInputView;
      TextInputView serviceInputView = ViewBindings.findChildViewById(rootView, id);
      if (serviceInputView == null) {
        break missingId;
      }

      id = R.id.simpleTopBar;
      SimpleTopBar simpleTopBar = ViewBindings.findChildViewById(rootView, id);
      if (simpleTopBar == null) {
        break missingId;
      }

      // All fourteen lookups have passed at this point, and the root view must be a RelativeLayout
      // for the cast to succeed.
      return new CreateBookingDialogBinding((RelativeLayout) rootView, bottomContainer,
          carTypeInputView, confirmButton, dropoffSelector, nameInputView, phoneInputView,
          pickupSelector, priceContainer, priceErrorlabel, priceLabel, priceLoadingIndicator,
          priceValueLabel, serviceInputView, simpleTopBar);
    }
    // Turns the failing numeric ID into its resource name so the message shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
