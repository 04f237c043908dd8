/*
 * Wraps the views of the job_list_layout resource, whose root is a LinearLayout. The inflate
 * overloads build the tree from that layout, and bind finds the content container, the head-up
 * view, the swipe-refresh layout, the job ListView and the top container by id. The new binding
 * holds each of these as a final field and returns the root from getRoot. bind stops with an
 * exception at the first child it cannot find.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudView;

public final class JobListLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout contentContainer;

  @NonNull
  public final HudView hud;

  @NonNull
  public final SwipeRefreshLayout jobListRefreshLayout;

  @NonNull
  public final ListView listViewJobs;

  @NonNull
  public final LinearLayout topContainer;

  /**
   * Arguments arrive in the same order as bind's lookups; each is non-null because bind breaks out
   * before construction when any lookup fails.
   */
  private JobListLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout contentContainer, @NonNull HudView hud,
      @NonNull SwipeRefreshLayout jobListRefreshLayout, @NonNull ListView listViewJobs,
      @NonNull LinearLayout topContainer) {
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.hud = hud;
    this.jobListRefreshLayout = jobListRefreshLayout;
    this.listViewJobs = listViewJobs;
    this.topContainer = topContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobListLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching, while a non-null parent still supplies layout
    // parameters; attaching is left to addView.
    View root = inflater.inflate(R.layout.job_list_layout, parent, false);
    // parent must not be null here, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobListLayoutBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Lookups run in alphabetical id order, so if both hud and listViewJobs are absent only hud
      // is named in the exception.
      id = R.id.contentContainer;
      RelativeLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.hud;
      HudView hud = ViewBindings.findChildViewById(rootView, id);
      if (hud == null) {
        break missingId;
      }

      id = R.id.jobListRefreshLayout;
      SwipeRefreshLayout jobListRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (jobListRefreshLayout == null) {
        break missingId;
      }

      id = R.id.listViewJobs;
      ListView listViewJobs = ViewBindings.findChildViewById(rootView, id);
      if (listViewJobs == null) {
        break missingId;
      }

      id = R.id.topContainer;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other view type fails this cast with
      // ClassCastException rather than with the missing-view message.
      return new JobListLayoutBinding((LinearLayout) rootView, contentContainer, hud,
          jobListRefreshLayout, listViewJobs, topContainer);
    }
    // getResourceName yields the full "package:type/entry" form, e.g. "<package>:id/topContainer",
    // which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
