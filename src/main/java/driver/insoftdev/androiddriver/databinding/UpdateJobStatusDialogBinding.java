package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class UpdateJobStatusDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView confirmButton;

  @NonNull
  public final TextView declineButton;

  @NonNull
  public final LinearLayout parkingContainer;

  @NonNull
  public final EditText parkingEditText;

  @NonNull
  public final TextView parkingFileButton;

  @NonNull
  public final TextView parkingLabel;

  @NonNull
  public final LinearLayout paymentValueContainer;

  @NonNull
  public final TextView titleLabel;

  private UpdateJobStatusDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView confirmButton, @NonNull TextView declineButton, @NonNull LinearLayout parkingContainer, @NonNull EditText parkingEditText, @NonNull TextView parkingFileButton, @NonNull TextView parkingLabel, @NonNull LinearLayout paymentValueContainer, @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.declineButton = declineButton;
    this.parkingContainer = parkingContainer;
    this.parkingEditText = parkingEditText;
    this.parkingFileButton = parkingFileButton;
    this.parkingLabel = parkingLabel;
    this.paymentValueContainer = paymentValueContainer;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateJobStatusDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateJobStatusDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.update_job_status_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpdateJobStatusDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.confirmButton;
      TextView confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.declineButton;
      TextView declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.parkingContainer;
      LinearLayout parkingContainer = ViewBindings.findChildViewById(rootView, id);
      if (parkingContainer == null) {
        break missingId;
      }

      id = R.id.parkingEditText;
      EditText parkingEditText = ViewBindings.findChildViewById(rootView, id);
      if (parkingEditText == null) {
        break missingId;
      }

      id = R.id.parkingFileButton;
      TextView parkingFileButton = ViewBindings.findChildViewById(rootView, id);
      if (parkingFileButton == null) {
        break missingId;
      }

      id = R.id.parkingLabel;
      TextView parkingLabel = ViewBindings.findChildViewById(rootView, id);
      if (parkingLabel == null) {
        break missingId;
      }

      id = R.id.paymentValueContainer;
      LinearLayout paymentValueContainer = ViewBindings.findChildViewById(rootView, id);
      if (paymentValueContainer == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      return new UpdateJobStatusDialogBinding((LinearLayout) rootView, confirmButton, declineButton, parkingContainer, parkingEditText, parkingFileButton, parkingLabel, paymentValueContainer, titleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
