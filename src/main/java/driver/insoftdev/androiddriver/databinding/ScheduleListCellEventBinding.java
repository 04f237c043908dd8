/*
 * Holds the views of one schedule_list_cell_event entry. Unlike the other schedule bindings, its
 * root is a RelativeLayout, and getRoot narrows its return type to match. The inflate overloads
 * feed the root to bind, which resolves the availability, container, description and time-interval
 * views in that order and returns them together or throws naming the first id it could not find.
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

public final class ScheduleListCellEventBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView availabilityLabel;

  /**
   * The container is looked up by id like the labels, and it is not the root, so it is a separate
   * view inside the RelativeLayout.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView descriptionLabel;

  @NonNull
  public final TextView timeIntervalLabel;

  private ScheduleListCellEventBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView availabilityLabel, @NonNull LinearLayout container,
      @NonNull TextView descriptionLabel, @NonNull TextView timeIntervalLabel) {
    this.rootView = rootView;
    this.availabilityLabel = availabilityLabel;
    this.container = container;
    this.descriptionLabel = descriptionLabel;
    this.timeIntervalLabel = timeIntervalLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleListCellEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleListCellEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate must return the entry root, not the parent, because bind casts it to RelativeLayout,
    // so attachToRoot stays false and attaching is done manually.
    View root = inflater.inflate(R.layout.schedule_list_cell_event, parent, false);
    if (attachToParent) {
      // This branch needs a non-null parent, since addView is invoked on it without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleListCellEventBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.availabilityLabel;
      TextView availabilityLabel = ViewBindings.findChildViewById(rootView, id);
      if (availabilityLabel == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.descriptionLabel;
      TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.timeIntervalLabel;
      TextView timeIntervalLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeIntervalLabel == null) {
        break missingId;
      }

      // The cast happens only once all four views exist; a root of any other type fails here with
      // ClassCastException rather than the missing-view NullPointerException.
      return new ScheduleListCellEventBinding((RelativeLayout) rootView, availabilityLabel,
          container, descriptionLabel, timeIntervalLabel);
    }
    // Example: if availabilityLabel is found but container is not, id here is R.id.container, and
    // description and time-interval are never searched, so only container appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
