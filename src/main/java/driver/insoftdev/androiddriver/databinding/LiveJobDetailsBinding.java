/*
 * Wraps the live_job_details resource, whose root is a RelativeLayout holding one booking details
 * view. inflate builds the tree and passes it to bind, which finds that child by id. bind returns
 * a binding that holds the child, or throws when it is missing.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.jobs.single.booking.BookingDetailsView;

public final class LiveJobDetailsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BookingDetailsView jobView;

  private LiveJobDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull BookingDetailsView jobView) {
    this.rootView = rootView;
    this.jobView = jobView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveJobDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveJobDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false defers attaching to addView; a non-null parent only supplies layout parameters here.
    View root = inflater.inflate(R.layout.live_job_details, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveJobDetailsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // The cast to BookingDetailsView happens at this assignment, so a view with this id but
      // another class throws ClassCastException.
      id = R.id.jobView;
      BookingDetailsView jobView = ViewBindings.findChildViewById(rootView, id);
      if (jobView == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast.
      return new LiveJobDetailsBinding((RelativeLayout) rootView, jobView);
    }
    // With a single lookup, the reported name is always that of jobView's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
