/*
 * Binds the document_category_field_entry_view layout, a LinearLayout with a description label, a
 * separator label and a value container that holds a value label and an editable value field. The
 * inflate overloads create the layout and call bind, and bind can also wrap an existing root. bind
 * looks up each of the five children by ID and throws if any is absent, so callers may switch
 * between the valueLabel and valueEditText fields without null checks.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class DocumentCategoryFieldEntryViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionLabel;

  @NonNull
  public final TextView separatorLabel;

  @NonNull
  public final LinearLayout valueContainer;

  @NonNull
  public final AppCompatEditText valueEditText;

  @NonNull
  public final TextView valueLabel;

  /**
   * Private; bind calls it only after every argument has been found in the view tree.
   */
  private DocumentCategoryFieldEntryViewBinding(@NonNull LinearLayout rootView,
      @NonNull TextView descriptionLabel, @NonNull TextView separatorLabel,
      @NonNull LinearLayout valueContainer, @NonNull AppCompatEditText valueEditText,
      @NonNull TextView valueLabel) {
    this.rootView = rootView;
    this.descriptionLabel = descriptionLabel;
    this.separatorLabel = separatorLabel;
    this.valueContainer = valueContainer;
    this.valueEditText = valueEditText;
    this.valueLabel = valueLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentCategoryFieldEntryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentCategoryFieldEntryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so parent layout params still apply, then adds the root by hand
    // only when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.document_category_field_entry_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentCategoryFieldEntryViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is left early by the first failed lookup, with id holding that lookup's ID
    // for the message built after the block.
    missingId: {
      id = R.id.descriptionLabel;
      TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.separatorLabel;
      TextView separatorLabel = ViewBindings.findChildViewById(rootView, id);
      if (separatorLabel == null) {
        break missingId;
      }

      id = R.id.valueContainer;
      LinearLayout valueContainer = ViewBindings.findChildViewById(rootView, id);
      if (valueContainer == null) {
        break missingId;
      }

      // The lookup's return type is inferred from the variable, so if the view with this ID is not
      // an AppCompatEditText the assignment throws ClassCastException instead of reaching the
      // missing-view path.
      id = R.id.valueEditText;
      AppCompatEditText valueEditText = ViewBindings.findChildViewById(rootView, id);
      if (valueEditText == null) {
        break missingId;
      }

      id = R.id.valueLabel;
      TextView valueLabel = ViewBindings.findChildViewById(rootView, id);
      if (valueLabel == null) {
        break missingId;
      }

      // All five lookups have passed; the root must be a LinearLayout or the cast throws.
      return new DocumentCategoryFieldEntryViewBinding((LinearLayout) rootView, descriptionLabel,
          separatorLabel, valueContainer, valueEditText, valueLabel);
    }
    // Converts the missing numeric ID to its resource name so the exception names the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
