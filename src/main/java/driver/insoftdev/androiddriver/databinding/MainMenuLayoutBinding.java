/*
 * Gives typed access to the views of the main menu layout, whose LinearLayout root also holds the
 * list of menu options. inflate creates the tree and passes its root to bind, which finds each
 * required descendant by id, stops at the first one missing and reports it by resource name, and
 * otherwise builds the binding through the private constructor.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import driver.insoftdev.androiddriver.R;

public final class MainMenuLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView driverImage;

  @NonNull
  public final AppCompatTextView driverNameLabel;

  @NonNull
  public final AppCompatTextView insoftdevLabel;

  @NonNull
  public final ImageView insoftdevLogo;

  @NonNull
  public final LinearLayout menuHeaderContainer;

  /**
   * Filled by casting the root rather than by lookup, so it is the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout menuLayout;

  @NonNull
  public final ListView menuListView;

  private MainMenuLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView driverImage, @NonNull AppCompatTextView driverNameLabel,
      @NonNull AppCompatTextView insoftdevLabel, @NonNull ImageView insoftdevLogo,
      @NonNull LinearLayout menuHeaderContainer, @NonNull LinearLayout menuLayout,
      @NonNull ListView menuListView) {
    this.rootView = rootView;
    this.driverImage = driverImage;
    this.driverNameLabel = driverNameLabel;
    this.insoftdevLabel = insoftdevLabel;
    this.insoftdevLogo = insoftdevLogo;
    this.menuHeaderContainer = menuHeaderContainer;
    this.menuLayout = menuLayout;
    this.menuListView = menuListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainMenuLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainMenuLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false even when a parent is given, so the explicit add below is the
    // only place the root joins parent; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.main_menu_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout; otherwise the cast for menuLayout throws ClassCastException
   * once the five lookups before it have succeeded.
   */
  @NonNull
  public static MainMenuLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.driverImage;
      CircleImageView driverImage = ViewBindings.findChildViewById(rootView, id);
      if (driverImage == null) {
        break missingId;
      }

      id = R.id.driverNameLabel;
      AppCompatTextView driverNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (driverNameLabel == null) {
        break missingId;
      }

      id = R.id.insoftdevLabel;
      AppCompatTextView insoftdevLabel = ViewBindings.findChildViewById(rootView, id);
      if (insoftdevLabel == null) {
        break missingId;
      }

      id = R.id.insoftdevLogo;
      ImageView insoftdevLogo = ViewBindings.findChildViewById(rootView, id);
      if (insoftdevLogo == null) {
        break missingId;
      }

      id = R.id.menuHeaderContainer;
      LinearLayout menuHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (menuHeaderContainer == null) {
        break missingId;
      }

      // No id is assigned for this step, so a failure here never goes through the missing-view
      // message; id still holds the menuHeaderContainer value until the next lookup replaces it.
      LinearLayout menuLayout = (LinearLayout) rootView;

      id = R.id.menuListView;
      ListView menuListView = ViewBindings.findChildViewById(rootView, id);
      if (menuListView == null) {
        break missingId;
      }

      return new MainMenuLayoutBinding((LinearLayout) rootView, driverImage, driverNameLabel,
          insoftdevLabel, insoftdevLogo, menuHeaderContainer, menuLayout, menuListView);
    }
    // For instance, if menuListView is absent, id still holds R.id.menuListView and the message
    // ends with the entry name menuListView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
