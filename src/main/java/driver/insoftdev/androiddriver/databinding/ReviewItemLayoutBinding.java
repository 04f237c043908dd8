/*
 * Holds the views of one review_item_layout row: a LinearLayout root with a SimpleRatingBar and
 * title and subtitle TextViews. Inflation always ends in bind. bind treats the root itself as
 * mainItemLayout, then looks up the rating bar, subtitle and title in that order, returning a
 * fully populated instance or throwing a NullPointerException that names the first absent id.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import driver.insoftdev.androiddriver.R;

public final class ReviewItemLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind fills it from the cast root rather than from
   * an id lookup, so it can never be reported missing.
   */
  @NonNull
  public final LinearLayout mainItemLayout;

  @NonNull
  public final SimpleRatingBar ratingBar;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private ReviewItemLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainItemLayout, @NonNull SimpleRatingBar ratingBar,
      @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.mainItemLayout = mainItemLayout;
    this.ratingBar = ratingBar;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is left detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReviewItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate keeps attachToRoot false so it returns the item root that bind expects, and the view
    // is attached by hand below when asked; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.review_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewItemLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // Because the root doubles as mainItemLayout, a root that is not a LinearLayout throws
      // ClassCastException here, before any child is searched.
      LinearLayout mainItemLayout = (LinearLayout) rootView;

      id = R.id.ratingBar;
      SimpleRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ReviewItemLayoutBinding((LinearLayout) rootView, mainItemLayout, ratingBar,
          subtitle, title);
    }
    // id still holds the last constant assigned, so a missing subtitle is the one reported even
    // though title was never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
