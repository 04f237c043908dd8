/*
 * Wraps the views of the job_layout resource, whose root is a LinearLayout, in one object with a
 * typed field per view. Both inflate overloads build the tree from that layout and pass its root
 * to bind. bind finds each required child by id and throws on the first one it cannot find. The
 * resulting instance returns the root from getRoot and exposes the head-up views, the booking
 * details view, the scroll view and the no-data views as public final fields.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.jobs.single.NoDataView;
import driver.insoftdev.androiddriver.userInterface.jobs.single.booking.BookingDetailsView;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudView;

public final class JobLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HudView bottomHudView;

  @NonNull
  public final BookingDetailsView jobDetailsView;

  /**
   * Same object as the root view; bind casts the root instead of searching for it.
   */
  @NonNull
  public final LinearLayout mainView;

  @NonNull
  public final NoDataView nodataview;

  @NonNull
  public final RelativeLayout nodataviewcontainer;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final HudView topHudView;

  /**
   * Private, so instances come only from bind, which has already found every argument.
   */
  private JobLayoutBinding(@NonNull LinearLayout rootView, @NonNull HudView bottomHudView,
      @NonNull BookingDetailsView jobDetailsView, @NonNull LinearLayout mainView,
      @NonNull NoDataView nodataview, @NonNull RelativeLayout nodataviewcontainer,
      @NonNull ScrollView scrollView, @NonNull HudView topHudView) {
    this.rootView = rootView;
    this.bottomHudView = bottomHudView;
    this.jobDetailsView = jobDetailsView;
    this.mainView = mainView;
    this.nodataview = nodataview;
    this.nodataviewcontainer = nodataviewcontainer;
    this.scrollView = scrollView;
    this.topHudView = topHudView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view; a non-null parent still supplies
    // the root's layout parameters, and attaching happens in the explicit addView below.
    View root = inflater.inflate(R.layout.job_layout, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.bottomHudView;
      HudView bottomHudView = ViewBindings.findChildViewById(rootView, id);
      if (bottomHudView == null) {
        break missingId;
      }

      id = R.id.jobDetailsView;
      BookingDetailsView jobDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsView == null) {
        break missingId;
      }

      // findChildViewById searches only below the root, so the root itself is cast; a root that is
      // not a LinearLayout fails here with ClassCastException.
      LinearLayout mainView = (LinearLayout) rootView;

      id = R.id.nodataview;
      NoDataView nodataview = ViewBindings.findChildViewById(rootView, id);
      if (nodataview == null) {
        break missingId;
      }

      id = R.id.nodataviewcontainer;
      RelativeLayout nodataviewcontainer = ViewBindings.findChildViewById(rootView, id);
      if (nodataviewcontainer == null) {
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

      return new JobLayoutBinding((LinearLayout) rootView, bottomHudView, jobDetailsView, mainView,
          nodataview, nodataviewcontainer, scrollView, topHudView);
    }
    // id still holds the failed lookup's id, so a missing jobDetailsView gives "Missing required
    // view with ID: <package>:id/jobDetailsView"; later missing views are not reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
