/*
 * Wraps the charge_detail_layout layout, whose root is a RelativeLayout, and exposes four child
 * views found by ID: detailsContainer, label, rightLine and value. A caller gets an instance from
 * inflate, which builds the layout and passes it to bind, or calls bind on an existing root. bind
 * fails with an exception naming the first missing view instead of returning a partly filled
 * object.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class ChargeDetailLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout detailsContainer;

  @NonNull
  public final TextView label;

  @NonNull
  public final RelativeLayout rightLine;

  @NonNull
  public final TextView value;

  private ChargeDetailLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout detailsContainer, @NonNull TextView label,
      @NonNull RelativeLayout rightLine, @NonNull TextView value) {
    this.rootView = rootView;
    this.detailsContainer = detailsContainer;
    this.label = label;
    this.rightLine = rightLine;
    this.value = value;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChargeDetailLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChargeDetailLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so layout params still come from the parent; addView runs
    // only when attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(R.layout.charge_detail_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChargeDetailLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null, so id names the earliest missing view
    // when control leaves the block.
    missingId: {
      id = R.id.detailsContainer;
      LinearLayout detailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (detailsContainer == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.rightLine;
      RelativeLayout rightLine = ViewBindings.findChildViewById(rootView, id);
      if (rightLine == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Reaching this line means all four lookups found a view; the cast then requires the root
      // itself to be a RelativeLayout.
      return new ChargeDetailLayoutBinding((RelativeLayout) rootView, detailsContainer, label,
          rightLine, value);
    }
    // The numeric ID is turned into its resource name so the error identifies the layout entry
    // that has to be restored.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
