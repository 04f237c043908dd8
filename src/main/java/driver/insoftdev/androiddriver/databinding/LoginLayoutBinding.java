/*
 * Binds the inflated login screen layout to typed references for its views, so callers can reach
 * them without their own lookups. Both inflate methods inflate the layout resource and then hand
 * the root to bind. bind looks up each required descendant by id in a fixed order, casts the root
 * itself to the RelativeLayout kept as both the root and mainView, and only then runs the private
 * constructor. If any lookup finds nothing, bind stops at that view and throws with its resource
 * name, so an instance exists only when every view was found. The fields are final and set once,
 * so a binding stays tied to the one view tree it was built from.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.EditTextBackEvent;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

public final class LoginLayoutBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind stores the same object in mainView, so
   * the two fields always refer to one RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImageView;

  @NonNull
  public final Button bossButton;

  @NonNull
  public final EditTextBackEvent companyField;

  @NonNull
  public final LinearLayout companyFieldContainer;

  @NonNull
  public final FAIcon companyFieldIcon;

  @NonNull
  public final ImageView companyLogoImageView;

  @NonNull
  public final TextView companySaveButton;

  @NonNull
  public final LinearLayout containerLoginForm;

  @NonNull
  public final Button debugButton;

  @NonNull
  public final FAIcon fingerprintIcon;

  @NonNull
  public final Button loginButton;

  /**
   * Not looked up by id: bind fills it by casting the root, since the lookup helper searches only
   * among the root's descendants and would not match the root itself.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final AppCompatEditText passwordField;

  @NonNull
  public final LinearLayout passwordFieldContainer;

  @NonNull
  public final FAIcon passwordFieldIcon;

  @NonNull
  public final TextView registerButton;

  @NonNull
  public final SwitchCompat rememberMeSwitch;

  @NonNull
  public final AppCompatTextView showPasswordButton;

  @NonNull
  public final Button toggleServerButton;

  @NonNull
  public final AppCompatEditText usernameField;

  @NonNull
  public final LinearLayout usernameFieldContainer;

  @NonNull
  public final FAIcon usernameFieldIcon;

  @NonNull
  public final RelativeLayout vanilaLoginContainer;

  @NonNull
  public final TextView versionTextView;

  @NonNull
  public final AppCompatTextView welcomeBackButton;

  @NonNull
  public final LinearLayout welcomeBackContainer;

  @NonNull
  public final FAIcon welcomeBackFingerprint;

  @NonNull
  public final AppCompatTextView welcomeBackSubtitle;

  @NonNull
  public final AppCompatTextView welcomeBackTitle;

  /**
   * Private so that instances come only from bind, after every reference has been checked
   * non-null; it stores the arguments without further checks.
   */
  private LoginLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImageView, @NonNull Button bossButton,
      @NonNull EditTextBackEvent companyField, @NonNull LinearLayout companyFieldContainer,
      @NonNull FAIcon companyFieldIcon, @NonNull ImageView companyLogoImageView,
      @NonNull TextView companySaveButton, @NonNull LinearLayout containerLoginForm,
      @NonNull Button debugButton, @NonNull FAIcon fingerprintIcon, @NonNull Button loginButton,
      @NonNull RelativeLayout mainView, @NonNull AppCompatEditText passwordField,
      @NonNull LinearLayout passwordFieldContainer, @NonNull FAIcon passwordFieldIcon,
      @NonNull TextView registerButton, @NonNull SwitchCompat rememberMeSwitch,
      @NonNull AppCompatTextView showPasswordButton, @NonNull Button toggleServerButton,
      @NonNull AppCompatEditText usernameField, @NonNull LinearLayout usernameFieldContainer,
      @NonNull FAIcon usernameFieldIcon, @NonNull RelativeLayout vanilaLoginContainer,
      @NonNull TextView versionTextView, @NonNull AppCompatTextView welcomeBackButton,
      @NonNull LinearLayout welcomeBackContainer, @NonNull FAIcon welcomeBackFingerprint,
      @NonNull AppCompatTextView welcomeBackSubtitle, @NonNull AppCompatTextView welcomeBackTitle) {
    this.rootView = rootView;
    this.backgroundImageView = backgroundImageView;
    this.bossButton = bossButton;
    this.companyField = companyField;
    this.companyFieldContainer = companyFieldContainer;
    this.companyFieldIcon = companyFieldIcon;
    this.companyLogoImageView = companyLogoImageView;
    this.companySaveButton = companySaveButton;
    this.containerLoginForm = containerLoginForm;
    this.debugButton = debugButton;
    this.fingerprintIcon = fingerprintIcon;
    this.loginButton = loginButton;
    this.mainView = mainView;
    this.passwordField = passwordField;
    this.passwordFieldContainer = passwordFieldContainer;
    this.passwordFieldIcon = passwordFieldIcon;
    this.registerButton = registerButton;
    this.rememberMeSwitch = rememberMeSwitch;
    this.showPasswordButton = showPasswordButton;
    this.toggleServerButton = toggleServerButton;
    this.usernameField = usernameField;
    this.usernameFieldContainer = usernameFieldContainer;
    this.usernameFieldIcon = usernameFieldIcon;
    this.vanilaLoginContainer = vanilaLoginContainer;
    this.versionTextView = versionTextView;
    this.welcomeBackButton = welcomeBackButton;
    this.welcomeBackContainer = welcomeBackContainer;
    this.welcomeBackFingerprint = welcomeBackFingerprint;
    this.welcomeBackSubtitle = welcomeBackSubtitle;
    this.welcomeBackTitle = welcomeBackTitle;
  }

  /**
   * Returns the same root that bind received, typed as RelativeLayout rather than View so callers
   * can use layout methods without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating with no parent and no attaching; with a null parent the inflater builds
   * the root without layout params from a container, so the caller must add it somewhere with its
   * own params.
   */
  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the login layout and optionally adds it to parent; attachToParent set to true needs a
   * non-null parent, since the add goes straight through parent.
   */
  @NonNull
  public static LoginLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false lets the inflater build layout params suited to parent while
    // leaving the add to the step below, so the root joins parent at most once.
    View root = inflater.inflate(R.layout.login_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every inflated tree goes through bind, so inflating a layout that lacks a required view
    // throws the same way a direct bind call does.
    return bind(root);
  }

  /**
   * Builds a binding over an existing view tree, for example one inflated elsewhere; rootView must
   * be a RelativeLayout, or the cast for mainView throws ClassCastException before the constructor
   * runs, and each other view must be found beneath it.
   */
  @NonNull
  public static LoginLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code after it, while a
    // full pass leaves through the return at the block's end, so the code after the block runs
    // only on failure.
    missingId: {
      // id is assigned before each lookup, not after, so when the following check breaks out, id
      // already names the view that was not found; for example, a layout without companyField
      // leaves id equal to R.id.companyField.
      id = R.id.backgroundImageView;
      ImageView backgroundImageView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImageView == null) {
        break missingId;
      }

      id = R.id.bossButton;
      Button bossButton = ViewBindings.findChildViewById(rootView, id);
      if (bossButton == null) {
        break missingId;
      }

      id = R.id.companyField;
      EditTextBackEvent companyField = ViewBindings.findChildViewById(rootView, id);
      if (companyField == null) {
        break missingId;
      }

      id = R.id.companyFieldContainer;
      LinearLayout companyFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (companyFieldContainer == null) {
        break missingId;
      }

      id = R.id.companyFieldIcon;
      FAIcon companyFieldIcon = ViewBindings.findChildViewById(rootView, id);
      if (companyFieldIcon == null) {
        break missingId;
      }

      id = R.id.companyLogoImageView;
      ImageView companyLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (companyLogoImageView == null) {
        break missingId;
      }

      id = R.id.companySaveButton;
      TextView companySaveButton = ViewBindings.findChildViewById(rootView, id);
      if (companySaveButton == null) {
        break missingId;
      }

      id = R.id.container_login_form;
      LinearLayout containerLoginForm = ViewBindings.findChildViewById(rootView, id);
      if (containerLoginForm == null) {
        break missingId;
      }

      id = R.id.debugButton;
      Button debugButton = ViewBindings.findChildViewById(rootView, id);
      if (debugButton == null) {
        break missingId;
      }

      id = R.id.fingerprintIcon;
      FAIcon fingerprintIcon = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintIcon == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // The root needs no search and no null check, so id still holds the loginButton value here;
      // the next assignment overwrites it before it could ever be reported.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = R.id.passwordField;
      AppCompatEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.passwordFieldContainer;
      LinearLayout passwordFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (passwordFieldContainer == null) {
        break missingId;
      }

      id = R.id.passwordFieldIcon;
      FAIcon passwordFieldIcon = ViewBindings.findChildViewById(rootView, id);
      if (passwordFieldIcon == null) {
        break missingId;
      }

      id = R.id.registerButton;
      TextView registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.rememberMeSwitch;
      SwitchCompat rememberMeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rememberMeSwitch == null) {
        break missingId;
      }

      id = R.id.showPasswordButton;
      AppCompatTextView showPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (showPasswordButton == null) {
        break missingId;
      }

      id = R.id.toggleServerButton;
      Button toggleServerButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleServerButton == null) {
        break missingId;
      }

      id = R.id.usernameField;
      AppCompatEditText usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

      id = R.id.usernameFieldContainer;
      LinearLayout usernameFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (usernameFieldContainer == null) {
        break missingId;
      }

      id = R.id.usernameFieldIcon;
      FAIcon usernameFieldIcon = ViewBindings.findChildViewById(rootView, id);
      if (usernameFieldIcon == null) {
        break missingId;
      }

      id = R.id.vanilaLoginContainer;
      RelativeLayout vanilaLoginContainer = ViewBindings.findChildViewById(rootView, id);
      if (vanilaLoginContainer == null) {
        break missingId;
      }

      id = R.id.versionTextView;
      TextView versionTextView = ViewBindings.findChildViewById(rootView, id);
      if (versionTextView == null) {
        break missingId;
      }

      id = R.id.welcomeBackButton;
      AppCompatTextView welcomeBackButton = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBackButton == null) {
        break missingId;
      }

      id = R.id.welcomeBackContainer;
      LinearLayout welcomeBackContainer = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBackContainer == null) {
        break missingId;
      }

      id = R.id.welcomeBackFingerprint;
      FAIcon welcomeBackFingerprint = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBackFingerprint == null) {
        break missingId;
      }

      id = R.id.welcomeBackSubtitle;
      AppCompatTextView welcomeBackSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBackSubtitle == null) {
        break missingId;
      }

      id = R.id.welcomeBackTitle;
      AppCompatTextView welcomeBackTitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBackTitle == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the root cast again here is the same object
      // already held in mainView.
      return new LoginLayoutBinding((RelativeLayout) rootView, backgroundImageView, bossButton,
          companyField, companyFieldContainer, companyFieldIcon, companyLogoImageView,
          companySaveButton, containerLoginForm, debugButton, fingerprintIcon, loginButton,
          mainView, passwordField, passwordFieldContainer, passwordFieldIcon, registerButton,
          rememberMeSwitch, showPasswordButton, toggleServerButton, usernameField,
          usernameFieldContainer, usernameFieldIcon, vanilaLoginContainer, versionTextView,
          welcomeBackButton, welcomeBackContainer, welcomeBackFingerprint, welcomeBackSubtitle,
          welcomeBackTitle);
    }
    // Turns the stored integer id into its readable resource name, of the form package:id/entry,
    // so the message shows which view the layout lacks rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported; views later in the sequence are not
    // checked once one lookup fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
