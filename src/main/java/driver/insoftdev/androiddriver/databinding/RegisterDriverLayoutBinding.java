/*
 * Exposes the driver registration layout: a top bar, a scroll view, three sections each made of a
 * container and a label, many TextInputView fields for names, contact details, account, security
 * and car data, and a register button, all under a root LinearLayout. inflate builds the tree from
 * R.layout.register_driver_layout and passes the root to bind. bind looks up the twenty-seven
 * children by ID in a fixed order and returns a binding only if all are found; otherwise it throws
 * a NullPointerException naming the first ID missing. The public fields are final, so the set of
 * views never changes after construction.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;
import driver.insoftdev.androiddriver.userInterface.custom.TextInputView;

public final class RegisterDriverLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * Named exactly as its ID, R.id.Scroller, with a leading capital; code using it must match that
   * spelling.
   */
  public final ScrollView Scroller;

  /**
   * accountContainer, carContainer and securityContainer each pair with a label field; bind
   * requires all six.
   */
  public final LinearLayout accountContainer;

  public final AppCompatTextView accountLabel;

  public final TextInputView accountTypeField;

  public final TextInputView addressField;

  public final TextInputView birthDateField;

  public final TextInputView carColorField;

  public final LinearLayout carContainer;

  public final AppCompatTextView carLabel;

  public final TextInputView carModelField;

  public final TextInputView carRegNumberField;

  public final TextInputView carTemplateField;

  public final TextInputView carTypeField;

  public final TextInputView contractField;

  public final TextInputView contractorField;

  public final TextInputView emailField;

  /**
   * Named exactly as its ID, R.id.firstNameFiend; references must use this spelling.
   */
  public final TextInputView firstNameFiend;

  public final TextInputView lastNameField;

  public final TextInputView nationalityField;

  /**
   * passwordField and retypePasswordField are two separate views; nothing in this class compares
   * their contents.
   */
  public final TextInputView passwordField;

  public final TextInputView phoneNumberField;

  public final TextInputView postCodeField;

  /**
   * Typed as a plain TextView, so only TextView members are available through this field.
   */
  public final TextView registerButton;

  public final TextInputView retypePasswordField;

  public final LinearLayout securityContainer;

  public final AppCompatTextView securityLabel;

  public final SimpleTopBar topBar;

  /**
   * Takes the root plus 27 views. Many parameters share the TextInputView type, so the order must
   * match the call in bind exactly; a swap compiles but binds the wrong view.
   */
  private RegisterDriverLayoutBinding(LinearLayout rootView, ScrollView Scroller,
      LinearLayout accountContainer, AppCompatTextView accountLabel,
      TextInputView accountTypeField, TextInputView addressField, TextInputView birthDateField,
      TextInputView carColorField, LinearLayout carContainer, AppCompatTextView carLabel,
      TextInputView carModelField, TextInputView carRegNumberField,
      TextInputView carTemplateField, TextInputView carTypeField, TextInputView contractField,
      TextInputView contractorField, TextInputView emailField, TextInputView firstNameFiend,
      TextInputView lastNameField, TextInputView nationalityField,
      TextInputView passwordField, TextInputView phoneNumberField,
      TextInputView postCodeField, TextView registerButton,
      TextInputView retypePasswordField, LinearLayout securityContainer,
      AppCompatTextView securityLabel, SimpleTopBar topBar) {
    // Every field is assigned once here; being final, each keeps referring to the view bind found.
    this.rootView = rootView;
    this.Scroller = Scroller;
    this.accountContainer = accountContainer;
    this.accountLabel = accountLabel;
    this.accountTypeField = accountTypeField;
    this.addressField = addressField;
    this.birthDateField = birthDateField;
    this.carColorField = carColorField;
    this.carContainer = carContainer;
    this.carLabel = carLabel;
    this.carModelField = carModelField;
    this.carRegNumberField = carRegNumberField;
    this.carTemplateField = carTemplateField;
    this.carTypeField = carTypeField;
    this.contractField = contractField;
    this.contractorField = contractorField;
    this.emailField = emailField;
    this.firstNameFiend = firstNameFiend;
    this.lastNameField = lastNameField;
    this.nationalityField = nationalityField;
    this.passwordField = passwordField;
    this.phoneNumberField = phoneNumberField;
    this.postCodeField = postCodeField;
    this.registerButton = registerButton;
    this.retypePasswordField = retypePasswordField;
    this.securityContainer = securityContainer;
    this.securityLabel = securityLabel;
    this.topBar = topBar;
  }

  @Override
  public LinearLayout getRoot() {
    // Returns the same root view passed to bind, already cast to LinearLayout.
    return rootView;
  }

  public static RegisterDriverLayoutBinding inflate(LayoutInflater inflater) {
    // Null parent and false: the root gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  public static RegisterDriverLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false, so the returned view is this layout's root; if attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.register_driver_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RegisterDriverLayoutBinding bind(View rootView) {
    int id;
    // Each lookup writes id first. A null result breaks out of this block with id still naming the
    // failed view, skipping every later lookup and the constructor.
    missingId: {
      id = R.id.Scroller;
      ScrollView Scroller = ViewBindings.findChildViewById(rootView, id);
      if (Scroller == null) {
        break missingId;
      }

      id = R.id.accountContainer;
      LinearLayout accountContainer = ViewBindings.findChildViewById(rootView, id);
      if (accountContainer == null) {
        break missingId;
      }

      id = R.id.accountLabel;
      AppCompatTextView accountLabel = ViewBindings.findChildViewById(rootView, id);
      if (accountLabel == null) {
        break missingId;
      }

      id = R.id.accountTypeField;
      TextInputView accountTypeField = ViewBindings.findChildViewById(rootView, id);
      if (accountTypeField == null) {
        break missingId;
      }

      id = R.id.addressField;
      TextInputView addressField = ViewBindings.findChildViewById(rootView, id);
      if (addressField == null) {
        break missingId;
      }

      id = R.id.birthDateField;
      TextInputView birthDateField = ViewBindings.findChildViewById(rootView, id);
      if (birthDateField == null) {
        break missingId;
      }

      id = R.id.carColorField;
      TextInputView carColorField = ViewBindings.findChildViewById(rootView, id);
      if (carColorField == null) {
        break missingId;
      }

      // Example: if the layout lacks carContainer, the seven lookups before it succeed, id becomes
      // R.id.carContainer, the break fires and the exception names carContainer.
      id = R.id.carContainer;
      LinearLayout carContainer = ViewBindings.findChildViewById(rootView, id);
      if (carContainer == null) {
        break missingId;
      }

      id = R.id.carLabel;
      AppCompatTextView carLabel = ViewBindings.findChildViewById(rootView, id);
      if (carLabel == null) {
        break missingId;
      }

      id = R.id.carModelField;
      TextInputView carModelField = ViewBindings.findChildViewById(rootView, id);
      if (carModelField == null) {
        break missingId;
      }

      id = R.id.carRegNumberField;
      TextInputView carRegNumberField = ViewBindings.findChildViewById(rootView, id);
      if (carRegNumberField == null) {
        break missingId;
      }

      id = R.id.carTemplateField;
      TextInputView carTemplateField = ViewBindings.findChildViewById(rootView, id);
      if (carTemplateField == null) {
        break missingId;
      }

      id = R.id.carTypeField;
      TextInputView carTypeField = ViewBindings.findChildViewById(rootView, id);
      if (carTypeField == null) {
        break missingId;
      }

      id = R.id.contractField;
      TextInputView contractField = ViewBindings.findChildViewById(rootView, id);
      if (contractField == null) {
        break missingId;
      }

      id = R.id.contractorField;
      TextInputView contractorField = ViewBindings.findChildViewById(rootView, id);
      if (contractorField == null) {
        break missingId;
      }

      id = R.id.emailField;
      TextInputView emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      // Looked up under R.id.firstNameFiend; the ID in the layout must carry this spelling or bind
      // throws here.
      id = R.id.firstNameFiend;
      TextInputView firstNameFiend = ViewBindings.findChildViewById(rootView, id);
      if (firstNameFiend == null) {
        break missingId;
      }

      id = R.id.lastNameField;
      TextInputView lastNameField = ViewBindings.findChildViewById(rootView, id);
      if (lastNameField == null) {
        break missingId;
      }

      id = R.id.nationalityField;
      TextInputView nationalityField = ViewBindings.findChildViewById(rootView, id);
      if (nationalityField == null) {
        break missingId;
      }

      id = R.id.passwordField;
      TextInputView passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.phoneNumberField;
      TextInputView phoneNumberField = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberField == null) {
        break missingId;
      }

      id = R.id.postCodeField;
      TextInputView postCodeField = ViewBindings.findChildViewById(rootView, id);
      if (postCodeField == null) {
        break missingId;
      }

      // The found view is assigned to a TextView local, so a view of an unrelated type under this
      // ID causes a ClassCastException here.
      id = R.id.registerButton;
      TextView registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.retypePasswordField;
      TextInputView retypePasswordField = ViewBindings.findChildViewById(rootView, id);
      if (retypePasswordField == null) {
        break missingId;
      }

      id = R.id.securityContainer;
      LinearLayout securityContainer = ViewBindings.findChildViewById(rootView, id);
      if (securityContainer == null) {
        break missingId;
      }

      id = R.id.securityLabel;
      AppCompatTextView securityLabel = ViewBindings.findChildViewById(rootView, id);
      if (securityLabel == null) {
        break missingId;
      }

      // Last of the 27 lookups; getting past it means every field has a non-null view.
      id = R.id.topBar;
      SimpleTopBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout and throws ClassCastException if not; the
      // argument order mirrors the constructor's parameter list.
      return new RegisterDriverLayoutBinding((LinearLayout) rootView, Scroller,
          accountContainer, accountLabel, accountTypeField, addressField, birthDateField,
          carColorField, carContainer, carLabel, carModelField, carRegNumberField,
          carTemplateField, carTypeField, contractField, contractorField, emailField,
          firstNameFiend, lastNameField, nationalityField, passwordField,
          phoneNumberField, postCodeField, registerButton, retypePasswordField,
          securityContainer, securityLabel, topBar);
    }
    // getResourceName returns a name of the form package:type/entry, so a missing topBar yields a
    // message ending in id/topBar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
