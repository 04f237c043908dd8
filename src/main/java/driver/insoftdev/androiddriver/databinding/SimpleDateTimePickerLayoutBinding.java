package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class SimpleDateTimePickerLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView confirmTextView;

  @NonNull
  public final DatePicker datePicker;

  @NonNull
  public final TextView dateTab;

  @NonNull
  public final TextView declineTextView;

  @NonNull
  public final LinearLayout tabLinearLayout;

  @NonNull
  public final TimePicker timePicker;

  @NonNull
  public final TextView timeTab;

  private SimpleDateTimePickerLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView confirmTextView, @NonNull DatePicker datePicker, @NonNull TextView dateTab, @NonNull TextView declineTextView, @NonNull LinearLayout tabLinearLayout, @NonNull TimePicker timePicker, @NonNull TextView timeTab) {
    this.rootView = rootView;
    this.confirmTextView = confirmTextView;
    this.datePicker = datePicker;
    this.dateTab = dateTab;
    this.declineTextView = declineTextView;
    this.tabLinearLayout = tabLinearLayout;
    this.timePicker = timePicker;
    this.timeTab = timeTab;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleDateTimePickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleDateTimePickerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.simple_date_time_picker_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleDateTimePickerLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.confirmTextView;
      TextView confirmTextView = ViewBindings.findChildViewById(rootView, id);
      if (confirmTextView == null) {
        break missingId;
      }

      id = R.id.datePicker;
      DatePicker datePicker = ViewBindings.findChildViewById(rootView, id);
      if (datePicker == null) {
        break missingId;
      }

      id = R.id.dateTab;
      TextView dateTab = ViewBindings.findChildViewById(rootView, id);
      if (dateTab == null) {
        break missingId;
      }

      id = R.id.declineTextView;
      TextView declineTextView = ViewBindings.findChildViewById(rootView, id);
      if (declineTextView == null) {
        break missingId;
      }

      id = R.id.tabLinearLayout;
      LinearLayout tabLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLinearLayout == null) {
        break missingId;
      }

      id = R.id.timePicker;
      TimePicker timePicker = ViewBindings.findChildViewById(rootView, id);
      if (timePicker == null) {
        break missingId;
      }

      id = R.id.timeTab;
      TextView timeTab = ViewBindings.findChildViewById(rootView, id);
      if (timeTab == null) {
        break missingId;
      }

      return new SimpleDateTimePickerLayoutBinding((LinearLayout) rootView, confirmTextView, datePicker, dateTab, declineTextView, tabLinearLayout, timePicker, timeTab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
