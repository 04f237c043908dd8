/*
 * Binds the live_job_route_item resource. It exposes three text labels, two FAIcon views, a
 * details container and a line view under a RelativeLayout root. inflate builds the tree, adds it
 * to a parent only when asked, and hands the root to bind. bind checks the seven ids in order and
 * builds the binding only if all are present. Otherwise it throws a NullPointerException naming
 * the first missing id.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

public final class LiveJobRouteItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView bigLabel;

  @NonNull
  public final FAIcon button;

  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final FAIcon icon;

  @NonNull
  public final RelativeLayout line;

  @NonNull
  public final TextView mediumLabel;

  @NonNull
  public final TextView smallLabel;

  /**
   * Private, so only bind creates instances, with non-null views. bigLabel, mediumLabel and
   * smallLabel are all TextViews, and button and icon are both FAIcons, so reordering same-typed
   * arguments would compile yet mix up the fields.
   */
  private LiveJobRouteItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView bigLabel,
      @NonNull FAIcon button, @NonNull LinearLayout detailsContainer, @NonNull FAIcon icon,
      @NonNull RelativeLayout line, @NonNull TextView mediumLabel, @NonNull TextView smallLabel) {
    this.rootView = rootView;
    this.bigLabel = bigLabel;
    this.button = button;
    this.detailsContainer = detailsContainer;
    this.icon = icon;
    this.line = line;
    this.mediumLabel = mediumLabel;
    this.smallLabel = smallLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveJobRouteItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveJobRouteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build the root's LayoutParams. addView below
    // requires it to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.live_job_route_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveJobRouteItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run alphabetically. For example, if bigLabel, button and detailsContainer are found
    // but icon is missing, the break leaves id as R.id.icon, and line, mediumLabel and smallLabel
    // are never searched.
    missingId: {
      id = R.id.bigLabel;
      TextView bigLabel = ViewBindings.findChildViewById(rootView, id);
      if (bigLabel == null) {
        break missingId;
      }

      id = R.id.button;
      FAIcon button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.detailsContainer;
      LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.icon;
      FAIcon icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.line;
      RelativeLayout line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.mediumLabel;
      TextView mediumLabel = ViewBindings.findChildViewById(rootView, id);
      if (mediumLabel == null) {
        break missingId;
      }

      id = R.id.smallLabel;
      TextView smallLabel = ViewBindings.findChildViewById(rootView, id);
      if (smallLabel == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all seven children are found; a root of
      // another type throws ClassCastException here.
      return new LiveJobRouteItemBinding((RelativeLayout) rootView, bigLabel, button,
          detailsContainer, icon, line, mediumLabel, smallLabel);
    }
    // Runs only after a break. It reports the full resource name of the id that stopped the
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
