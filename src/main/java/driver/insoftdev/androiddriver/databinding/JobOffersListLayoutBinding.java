/*
 * Wraps the job_offers_list_layout resource, whose root is a LinearLayout holding a segmented
 * control, a top bar, and two job list views inside a relative container. The inflate overloads
 * build the tree from that layout and pass it to bind. bind finds each child by id and stops with
 * an exception at the first one it cannot find. The binding stores the five children as final
 * fields and returns the root through getRoot.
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
import driver.insoftdev.androiddriver.userInterface.custom.CustomSegmentedControl;
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;
import driver.insoftdev.androiddriver.userInterface.jobs.list.JobListView;

public final class JobOffersListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomSegmentedControl customSegmentedControl;

  /**
   * jobListBids and jobListShared share the JobListView type and differ only by id, so code that
   * picks one must go by field, not by type.
   */
  @NonNull
  public final JobListView jobListBids;

  @NonNull
  public final RelativeLayout jobListContainer;

  @NonNull
  public final JobListView jobListShared;

  @NonNull
  public final SimpleTopBar topBar;

  /**
   * Every argument is non-null because bind builds the binding only after all five lookups
   * succeed.
   */
  private JobOffersListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CustomSegmentedControl customSegmentedControl, @NonNull JobListView jobListBids,
      @NonNull RelativeLayout jobListContainer, @NonNull JobListView jobListShared,
      @NonNull SimpleTopBar topBar) {
    this.rootView = rootView;
    this.customSegmentedControl = customSegmentedControl;
    this.jobListBids = jobListBids;
    this.jobListContainer = jobListContainer;
    this.jobListShared = jobListShared;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobOffersListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobOffersListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false leaves attaching to addView below; a non-null parent still supplies layout parameters
    // to the root.
    View root = inflater.inflate(R.layout.job_offers_list_layout, parent, false);
    // attachToParent true requires a non-null parent, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobOffersListLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Lookups run in alphabetical id order, so the first missing view in that order is the one
      // reported.
      id = R.id.customSegmentedControl;
      CustomSegmentedControl customSegmentedControl = ViewBindings.findChildViewById(rootView, id);
      if (customSegmentedControl == null) {
        break missingId;
      }

      id = R.id.jobListBids;
      JobListView jobListBids = ViewBindings.findChildViewById(rootView, id);
      if (jobListBids == null) {
        break missingId;
      }

      id = R.id.jobListContainer;
      RelativeLayout jobListContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobListContainer == null) {
        break missingId;
      }

      id = R.id.jobListShared;
      JobListView jobListShared = ViewBindings.findChildViewById(rootView, id);
      if (jobListShared == null) {
        break missingId;
      }

      id = R.id.topBar;
      SimpleTopBar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Casting the root needs a LinearLayout; any other root type throws ClassCastException here.
      return new JobOffersListLayoutBinding((LinearLayout) rootView, customSegmentedControl,
          jobListBids, jobListContainer, jobListShared, topBar);
    }
    // Yields a message such as "Missing required view with ID: <package>:id/topBar" when topBar is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
