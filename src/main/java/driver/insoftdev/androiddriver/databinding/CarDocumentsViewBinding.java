/*
 * Holds typed references to the car_documents_view layout's root and its five named child views,
 * so callers reach them without repeated lookups. Both inflate overloads end in bind, and bind can
 * also be called directly on a root that has already been inflated. bind looks up each child by ID
 * and builds the object only when every lookup succeeds; otherwise it throws. getRoot returns the
 * outer LinearLayout that the whole layout hangs from.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class CarDocumentsViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final AppCompatTextView descriptionLabel;

  @NonNull
  public final LinearLayout documentsContainer;

  @NonNull
  public final AppCompatTextView titleLabel;

  @NonNull
  public final AppCompatTextView viewDetailsLabel;

  /**
   * Private, so bind is the only way to obtain an instance, and every field it sets has already
   * been checked to be non-null.
   */
  private CarDocumentsViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentView,
      @NonNull AppCompatTextView descriptionLabel, @NonNull LinearLayout documentsContainer,
      @NonNull AppCompatTextView titleLabel, @NonNull AppCompatTextView viewDetailsLabel) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.descriptionLabel = descriptionLabel;
    this.documentsContainer = documentsContainer;
    this.titleLabel = titleLabel;
    this.viewDetailsLabel = viewDetailsLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CarDocumentsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CarDocumentsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false so the parent still supplies layout params for the root,
    // then adds the view by hand only when asked; passing true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.car_documents_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarDocumentsViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path while id still
    // holds the ID that was not found; lookups run in a fixed order, so if both contentView and
    // titleLabel are absent the message names contentView.
    missingId: {
      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.descriptionLabel;
      AppCompatTextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.documentsContainer;
      LinearLayout documentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (documentsContainer == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      AppCompatTextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.viewDetailsLabel;
      AppCompatTextView viewDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (viewDetailsLabel == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; a root of another type throws
      // ClassCastException here, after all lookups have passed.
      return new CarDocumentsViewBinding((LinearLayout) rootView, contentView, descriptionLabel,
          documentsContainer, titleLabel, viewDetailsLabel);
    }
    // Converts the numeric ID to its resource name so the exception message says which view is
    // absent rather than printing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
