/*
 * Gives typed access to the overlay layout's two image views, its inner container and its
 * RelativeLayout root. inflate builds the tree and hands the root to bind, which looks up the
 * required descendants in order, throws with the name of the first missing one, and otherwise
 * passes them to the private constructor.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class OverlayLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView appIcon;

  @NonNull
  public final AppCompatImageView backIcon;

  /**
   * Same object as the root from getRoot; bind fills it by casting rather than by id lookup.
   */
  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final LinearLayout overlayContainer;

  private OverlayLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView appIcon, @NonNull AppCompatImageView backIcon,
      @NonNull RelativeLayout layout, @NonNull LinearLayout overlayContainer) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.backIcon = backIcon;
    this.layout = layout;
    this.overlayContainer = overlayContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OverlayLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.overlay_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, or the cast for layout fails with ClassCastException once
   * appIcon and backIcon have been found.
   */
  @NonNull
  public static OverlayLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.appIcon;
      AppCompatImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.backIcon;
      AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

      // This step sets no id, so id keeps the backIcon value until the overlayContainer lookup
      // replaces it.
      RelativeLayout layout = (RelativeLayout) rootView;

      id = R.id.overlayContainer;
      LinearLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      // Reached only after every lookup returned a view, so each field of the result is non-null.
      return new OverlayLayoutBinding((RelativeLayout) rootView, appIcon, backIcon, layout,
          overlayContainer);
    }
    // For example, with overlayContainer missing, the last assignment before the break is
    // R.id.overlayContainer, so that entry's name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
