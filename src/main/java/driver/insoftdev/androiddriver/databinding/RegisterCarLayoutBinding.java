/*
 * Collects the register car layout's views: five TextInputView fields, three TextView labels, two
 * RelativeLayout button containers and the LinearLayout holding them, all under a root
 * LinearLayout. inflate builds the tree from R.layout.register_car_layout and passes its root to
 * bind, which looks up the eleven children by ID one after another. bind either returns a binding
 * whose fields are all non-null or throws a NullPointerException naming the first ID it could not
 * find.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.TextInputView;

public final class RegisterCarLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * buttonContainer1 and buttonContainer2 are distinct views found under separate IDs; both must
   * exist for bind to succeed.
   */
  public final RelativeLayout buttonContainer1;

  public final RelativeLayout buttonContainer2;

  public final LinearLayout buttonsContainer;

  public final TextInputView colorField;

  public final TextView confirmTextView;

  public final TextView declineTextView;

  public final TextInputView modelField;

  public final TextInputView regNumberField;

  public final TextInputView templateField;

  public final TextView titleLabel;

  public final TextInputView typeField;

  /**
   * Parameter order must match the argument list in bind. Several neighbours share a type, such as
   * the TextInputView fields, so a swap would still compile but bind the wrong views.
   */
  private RegisterCarLayoutBinding(LinearLayout rootView, RelativeLayout buttonContainer1,
      RelativeLayout buttonContainer2, LinearLayout buttonsContainer, TextInputView colorField,
      TextView confirmTextView, TextView declineTextView, TextInputView modelField,
      TextInputView regNumberField, TextInputView templateField, TextView titleLabel,
      TextInputView typeField) {
    this.rootView = rootView;
    this.buttonContainer1 = buttonContainer1;
    this.buttonContainer2 = buttonContainer2;
    this.buttonsContainer = buttonsContainer;
    this.colorField = colorField;
    this.confirmTextView = confirmTextView;
    this.declineTextView = declineTextView;
    this.modelField = modelField;
    this.regNumberField = regNumberField;
    this.templateField = templateField;
    this.titleLabel = titleLabel;
    this.typeField = typeField;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static RegisterCarLayoutBinding inflate(LayoutInflater inflater) {
    // Same as calling the three-argument form with no parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  public static RegisterCarLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false, so the returned view is this layout's root, which bind expects;
    // passing parent still lets the inflater apply its layout params.
    View root = inflater.inflate(R.layout.register_car_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RegisterCarLayoutBinding bind(View rootView) {
    int id;
    missingId: {
      // Each step records its ID before the lookup; if buttonContainer2 is missing, id equals
      // R.id.buttonContainer2 at the break and the message names it.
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

      id = R.id.colorField;
      TextInputView colorField = ViewBindings.findChildViewById(rootView, id);
      if (colorField == null) {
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

      id = R.id.modelField;
      TextInputView modelField = ViewBindings.findChildViewById(rootView, id);
      if (modelField == null) {
        break missingId;
      }

      id = R.id.regNumberField;
      TextInputView regNumberField = ViewBindings.findChildViewById(rootView, id);
      if (regNumberField == null) {
        break missingId;
      }

      id = R.id.templateField;
      TextInputView templateField = ViewBindings.findChildViewById(rootView, id);
      if (templateField == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.typeField;
      TextInputView typeField = ViewBindings.findChildViewById(rootView, id);
      if (typeField == null) {
        break missingId;
      }

      // All eleven lookups succeeded; the cast requires the root to be a LinearLayout and throws
      // ClassCastException otherwise.
      return new RegisterCarLayoutBinding((LinearLayout) rootView, buttonContainer1, buttonContainer2, buttonsContainer, colorField, confirmTextView, declineTextView, modelField, regNumberField, templateField, titleLabel, typeField);
    }
    // Converts the ID of the failed lookup to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
