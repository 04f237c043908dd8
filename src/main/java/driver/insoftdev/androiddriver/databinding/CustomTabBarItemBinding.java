/*
 * Holds the views of one tab bar item from the custom_tab_bar_item layout: an icon, a text label
 * and a bottomLine RelativeLayout, all under a RelativeLayout root. inflate builds the layout and
 * passes it to bind, and bind can also take a root that has already been inflated. Each call to
 * inflate produces a new view tree and a new binding object for it.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class CustomTabBarItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout bottomLine;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  private CustomTabBarItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout bottomLine, @NonNull ImageView icon, @NonNull TextView label) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.icon = icon;
    this.label = label;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomTabBarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomTabBarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so it still gets layout params from the parent; addView runs
    // only when attachToParent is true, and a null parent then throws.
    View root = inflater.inflate(R.layout.custom_tab_bar_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomTabBarItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run bottomLine, icon, label; the first one that returns null breaks out with its ID
    // still stored in id.
    missingId: {
      id = R.id.bottomLine;
      RelativeLayout bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Only reached when all three views were found; the cast requires the root to be a
      // RelativeLayout.
      return new CustomTabBarItemBinding((RelativeLayout) rootView, bottomLine, icon, label);
    }
    // The failing ID is resolved to its resource name for a readable exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
