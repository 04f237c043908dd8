/*
 * Holds the views of one request_log_list_item row: a LinearLayout root with TextViews for a
 * request's URL, parameters and response. Both inflate overloads pass the new root to bind. bind
 * looks up the three labels once and either returns an instance with every field set or throws, so
 * a constructed binding never holds a null view.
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

public final class RequestLogListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView paramsLabel;

  @NonNull
  public final TextView responseLabel;

  @NonNull
  public final TextView urlLabel;

  private RequestLogListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView paramsLabel,
      @NonNull TextView responseLabel, @NonNull TextView urlLabel) {
    this.rootView = rootView;
    this.paramsLabel = paramsLabel;
    this.responseLabel = responseLabel;
    this.urlLabel = urlLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestLogListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestLogListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because true would make inflate return the
    // parent, and bind needs the item root; the parent is still passed so its layout params apply
    // to the root.
    View root = inflater.inflate(R.layout.request_log_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestLogListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.paramsLabel;
      TextView paramsLabel = ViewBindings.findChildViewById(rootView, id);
      if (paramsLabel == null) {
        break missingId;
      }

      id = R.id.responseLabel;
      TextView responseLabel = ViewBindings.findChildViewById(rootView, id);
      if (responseLabel == null) {
        break missingId;
      }

      id = R.id.urlLabel;
      TextView urlLabel = ViewBindings.findChildViewById(rootView, id);
      if (urlLabel == null) {
        break missingId;
      }

      // The cast runs only after all three lookups succeed, so a root that is not a LinearLayout
      // fails here with ClassCastException, not with the missing-view error.
      return new RequestLogListItemBinding((LinearLayout) rootView, paramsLabel, responseLabel,
          urlLabel);
    }
    // id holds the constant of the first lookup that returned null: if responseLabel and urlLabel
    // are both absent, only responseLabel is named, because urlLabel is never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
