/*
 * Binds the profile layout's children: two HudView instances, a CircleImageView for the driver
 * image, two LinearLayout containers and a ScrollView, all under a root LinearLayout. inflate
 * builds the tree from R.layout.profile_layout and hands it to bind, which looks the six children
 * up by ID in a fixed order. The first one missing stops the search and raises a
 * NullPointerException naming its ID, so a returned binding never holds a null field.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudView;

public final class ProfileLayoutBinding implements ViewBinding {
  private final LinearLayout rootView;

  /**
   * bottomHudView and topHudView share a type and are told apart only by the ID each was found
   * under.
   */
  public final HudView bottomHudView;

  public final CircleImageView driverImage;

  public final LinearLayout profileDetailsLayout;

  public final LinearLayout profileHeaderContainer;

  public final ScrollView scrollView;

  public final HudView topHudView;

  private ProfileLayoutBinding(LinearLayout rootView, HudView bottomHudView,
      CircleImageView driverImage, LinearLayout profileDetailsLayout,
      LinearLayout profileHeaderContainer, ScrollView scrollView, HudView topHudView) {
    this.rootView = rootView;
    this.bottomHudView = bottomHudView;
    this.driverImage = driverImage;
    this.profileDetailsLayout = profileDetailsLayout;
    this.profileHeaderContainer = profileHeaderContainer;
    this.scrollView = scrollView;
    this.topHudView = topHudView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProfileLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ProfileLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached; when attachToParent is true the root is added to parent, which must then
    // be non-null.
    View root = inflater.inflate(R.layout.profile_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProfileLayoutBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.bottomHudView;
      HudView bottomHudView = ViewBindings.findChildViewById(rootView, id);
      if (bottomHudView == null) {
        break missingId;
      }

      id = R.id.driverImage;
      CircleImageView driverImage = ViewBindings.findChildViewById(rootView, id);
      if (driverImage == null) {
        break missingId;
      }

      // This ID is written with underscores, unlike the field it fills; the lookup must use the
      // resource constant exactly as the layout names it.
      id = R.id.profile_details_layout;
      LinearLayout profileDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (profileDetailsLayout == null) {
        break missingId;
      }

      id = R.id.profileHeaderContainer;
      LinearLayout profileHeaderContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileHeaderContainer == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.topHudView;
      HudView topHudView = ViewBindings.findChildViewById(rootView, id);
      if (topHudView == null) {
        break missingId;
      }

      return new ProfileLayoutBinding((LinearLayout) rootView, bottomHudView, driverImage,
          profileDetailsLayout, profileHeaderContainer, scrollView, topHudView);
    }
    // Only reached by a break, when id holds the first child that was not found; later children
    // are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
