/*
 * Binds the version notification dialog layout to typed fields. inflate builds the view tree from
 * R.layout.version_notification_dialog and hands its root to bind. bind looks up the six child
 * views by id and throws a NullPointerException naming the first one it cannot find. The result
 * exposes the root LinearLayout through getRoot, and the title, message, update and skip views as
 * public final fields, so callers set text and listeners on them directly.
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

import driver.insoftdev.androiddriver.R;

public final class VersionNotificationDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageLabel;

  @NonNull
  public final LinearLayout skipButton;

  @NonNull
  public final TextView skipButtonSubtitle;

  @NonNull
  public final TextView skipButtonTitle;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView updateButton;

  /**
   * Private, so instances come only from inflate or bind, after every view has been found.
   */
  private VersionNotificationDialogBinding(@NonNull LinearLayout rootView, @NonNull TextView messageLabel, @NonNull LinearLayout skipButton, @NonNull TextView skipButtonSubtitle, @NonNull TextView skipButtonTitle, @NonNull TextView titleLabel, @NonNull TextView updateButton) {
    this.rootView = rootView;
    this.messageLabel = messageLabel;
    this.skipButton = skipButton;
    this.skipButtonSubtitle = skipButtonSubtitle;
    this.skipButtonTitle = skipButtonTitle;
    this.titleLabel = titleLabel;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VersionNotificationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VersionNotificationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated with attachToParent false and added by hand below, so bind gets
    // the layout's own root and not the parent. When attachToParent is true, parent must not be
    // null.
    View root = inflater.inflate(R.layout.version_notification_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VersionNotificationDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching. Breaking out of this block therefore leaves id
    // pointing at the missing view, and the message below names it through getResourceName.
    missingId: {
      id = R.id.messageLabel;
      TextView messageLabel = ViewBindings.findChildViewById(rootView, id);
      if (messageLabel == null) {
        break missingId;
      }

      id = R.id.skipButton;
      LinearLayout skipButton = ViewBindings.findChildViewById(rootView, id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.skipButtonSubtitle;
      TextView skipButtonSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (skipButtonSubtitle == null) {
        break missingId;
      }

      id = R.id.skipButtonTitle;
      TextView skipButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (skipButtonTitle == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.updateButton;
      TextView updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so bind expects this layout's root; a root of another
      // type fails with ClassCastException.
      return new VersionNotificationDialogBinding((LinearLayout) rootView, messageLabel, skipButton, skipButtonSubtitle, skipButtonTitle, titleLabel, updateButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
