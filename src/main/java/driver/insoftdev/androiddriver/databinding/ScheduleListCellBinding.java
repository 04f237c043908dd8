/*
 * Holds the views of one schedule_list_cell row: a LinearLayout root with month-day and weekday
 * labels, an intervalContainer and a RelativeLayout named bottomLine. Each inflate overload ends
 * in bind. bind finds the four children in the order the fields are declared, and either returns
 * an instance with every reference set or throws at the first one that is absent.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class ScheduleListCellBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout bottomLine;

  /**
   * It is typed as LinearLayout, so callers can add or remove children through it; bind only
   * locates it and adds nothing.
   */
  @NonNull
  public final LinearLayout intervalContainer;

  @NonNull
  public final AppCompatTextView monthDayLabel;

  @NonNull
  public final AppCompatTextView weekDayLabel;

  private ScheduleListCellBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout bottomLine, @NonNull LinearLayout intervalContainer,
      @NonNull AppCompatTextView monthDayLabel, @NonNull AppCompatTextView weekDayLabel) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.intervalContainer = intervalContainer;
    this.monthDayLabel = monthDayLabel;
    this.weekDayLabel = weekDayLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleListCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScheduleListCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the cell root bind expects; with
    // attachToParent true, the parent must be non-null, because it receives addView directly.
    View root = inflater.inflate(R.layout.schedule_list_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScheduleListCellBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.bottomLine;
      // The lookup covers descendants of the root and yields null when no view with this id
      // exists, which sends control out of the block to the error path.
      RelativeLayout bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.intervalContainer;
      LinearLayout intervalContainer = ViewBindings.findChildViewById(rootView, id);
      if (intervalContainer == null) {
        break missingId;
      }

      id = R.id.monthDayLabel;
      AppCompatTextView monthDayLabel = ViewBindings.findChildViewById(rootView, id);
      if (monthDayLabel == null) {
        break missingId;
      }

      id = R.id.weekDayLabel;
      AppCompatTextView weekDayLabel = ViewBindings.findChildViewById(rootView, id);
      if (weekDayLabel == null) {
        break missingId;
      }

      // The root cast comes last, so a wrong root type is detected only after all four children
      // were found, and it surfaces as ClassCastException.
      return new ScheduleListCellBinding((LinearLayout) rootView, bottomLine, intervalContainer,
          monthDayLabel, weekDayLabel);
    }
    // If only weekDayLabel is absent, the first three lookups pass and id ends as
    // R.id.weekDayLabel, so that is the single name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
