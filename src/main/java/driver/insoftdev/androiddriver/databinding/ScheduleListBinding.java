/*
 * Holds the views of the schedule_list screen: a LinearLayout root with two AppCompatTextView
 * labels, a ListView of schedule days and a RelativeLayout named scheduleViewHud. The inflate
 * overloads create the hierarchy and hand its root to bind. bind resolves the four children in a
 * fixed order, so callers get either an instance whose fields are all non-null or a
 * NullPointerException naming the first child not found.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class ScheduleListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView addScheduleLabel;

  @NonNull
  public final AppCompatTextView monthScheduleLabel;

  /**
   * Only the ListView reference is held here; bind sets no adapter, so the rows stay empty until a
   * caller supplies one.
   */
  @NonNull
  public final ListView scheduleDaysListView;

  @NonNull
  public final RelativeLayout scheduleViewHud;

  private ScheduleListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView addScheduleLabel,
      @NonNull AppCompatTextView monthScheduleLabel, @NonNull ListView scheduleDaysListView,
      @NonNull RelativeLayout scheduleViewHud) {
    this.rootView = rootView;
    this.addScheduleLabel = addScheduleLabel;
    this.monthScheduleLabel = monthScheduleLabel;
    this.scheduleDaysListView = scheduleDaysListView;
    this.scheduleViewHud = scheduleViewHud;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleListBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers without a container, this behaves the same as passing a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attachToRoot false lets the root take its layout params and
    // still makes inflate return the root itself, not the parent, which bind relies on.
    View root = inflater.inflate(R.layout.schedule_list, parent, false);
    if (attachToParent) {
      // This is only reached when attachToParent is true, and the parent must then be non-null
      // because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.addScheduleLabel;
      AppCompatTextView addScheduleLabel = ViewBindings.findChildViewById(rootView, id);
      if (addScheduleLabel == null) {
        break missingId;
      }

      id = R.id.monthScheduleLabel;
      AppCompatTextView monthScheduleLabel = ViewBindings.findChildViewById(rootView, id);
      if (monthScheduleLabel == null) {
        break missingId;
      }

      id = R.id.scheduleDaysListView;
      ListView scheduleDaysListView = ViewBindings.findChildViewById(rootView, id);
      if (scheduleDaysListView == null) {
        break missingId;
      }

      id = R.id.scheduleViewHud;
      RelativeLayout scheduleViewHud = ViewBindings.findChildViewById(rootView, id);
      if (scheduleViewHud == null) {
        break missingId;
      }

      // The root is cast only after every lookup has succeeded; a root that is not a LinearLayout
      // ends in ClassCastException instead of the missing-view message.
      return new ScheduleListBinding((LinearLayout) rootView, addScheduleLabel, monthScheduleLabel,
          scheduleDaysListView, scheduleViewHud);
    }
    // Example: addScheduleLabel is found but monthScheduleLabel is not, so id here is
    // R.id.monthScheduleLabel and getResourceName turns it into the full package:type/name string
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
