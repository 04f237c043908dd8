/*
 * Binds shuttle_layout to typed fields for its root LinearLayout, a HudView and the
 * jobDetailsLayout RelativeLayout. inflate leads to bind, which checks the two child IDs in order
 * and throws naming the first one absent. mainView is the root itself.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudView;

public final class ShuttleLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HudView hudView;

  @NonNull
  public final RelativeLayout jobDetailsLayout;

  @NonNull
  public final LinearLayout mainView;

  private ShuttleLayoutBinding(@NonNull LinearLayout rootView, @NonNull HudView hudView,
      @NonNull RelativeLayout jobDetailsLayout, @NonNull LinearLayout mainView) {
    this.rootView = rootView;
    this.hudView = hudView;
    this.jobDetailsLayout = jobDetailsLayout;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShuttleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShuttleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that the layout root, not the parent, reaches bind. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.shuttle_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShuttleLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.hudView;
      HudView hudView = ViewBindings.findChildViewById(rootView, id);
      if (hudView == null) {
        break missingId;
      }

      id = R.id.jobDetailsLayout;
      RelativeLayout jobDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsLayout == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so mainView is obtained by casting
      // rootView instead of a lookup. mainView and getRoot therefore return one object.
      LinearLayout mainView = (LinearLayout) rootView;

      return new ShuttleLayoutBinding((LinearLayout) rootView, hudView, jobDetailsLayout, mainView
          );
    }
    // id still holds whichever of hudView or jobDetailsLayout was not found, so the message names
    // that one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
