/*
 * Binds a zone cell layout whose LinearLayout root holds the zone's name and number, paired
 * available and unavailable icons and labels, and a plain View named line. inflate creates the
 * cell, and bind finds each child by id in a fixed order, throwing with the resource name of the
 * first one absent. Otherwise bind hands all of them, with the root, to the private constructor.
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

public final class PlotZonesCellLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout availableIcon;

  @NonNull
  public final AppCompatTextView availableLabel;

  /**
   * Typed as plain View, so the lookup accepts any view class carrying this id.
   */
  @NonNull
  public final View line;

  @NonNull
  public final RelativeLayout unavailableIcon;

  @NonNull
  public final AppCompatTextView unavailableLabel;

  @NonNull
  public final AppCompatTextView zoneName;

  @NonNull
  public final AppCompatTextView zoneNumber;

  private PlotZonesCellLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout availableIcon, @NonNull AppCompatTextView availableLabel,
      @NonNull View line, @NonNull RelativeLayout unavailableIcon,
      @NonNull AppCompatTextView unavailableLabel, @NonNull AppCompatTextView zoneName,
      @NonNull AppCompatTextView zoneNumber) {
    this.rootView = rootView;
    this.availableIcon = availableIcon;
    this.availableLabel = availableLabel;
    this.line = line;
    this.unavailableIcon = unavailableIcon;
    this.unavailableLabel = unavailableLabel;
    this.zoneName = zoneName;
    this.zoneNumber = zoneNumber;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlotZonesCellLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlotZonesCellLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent; the inflater itself never attaches, so the root
    // is added at most once.
    View root = inflater.inflate(R.layout.plot_zones_cell_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * No field here is taken from the root itself; the root is cast only when the binding is built,
   * so a root that is not a LinearLayout throws ClassCastException after all seven lookups pass.
   */
  @NonNull
  public static PlotZonesCellLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first required view that is missing.
    int id;
    missingId: {
      id = R.id.availableIcon;
      RelativeLayout availableIcon = ViewBindings.findChildViewById(rootView, id);
      if (availableIcon == null) {
        break missingId;
      }

      id = R.id.availableLabel;
      AppCompatTextView availableLabel = ViewBindings.findChildViewById(rootView, id);
      if (availableLabel == null) {
        break missingId;
      }

      // Each lookup that follows overwrites id, so only the view checked at the moment of the
      // break is ever reported.
      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.unavailableIcon;
      RelativeLayout unavailableIcon = ViewBindings.findChildViewById(rootView, id);
      if (unavailableIcon == null) {
        break missingId;
      }

      id = R.id.unavailableLabel;
      AppCompatTextView unavailableLabel = ViewBindings.findChildViewById(rootView, id);
      if (unavailableLabel == null) {
        break missingId;
      }

      id = R.id.zoneName;
      AppCompatTextView zoneName = ViewBindings.findChildViewById(rootView, id);
      if (zoneName == null) {
        break missingId;
      }

      // Last check; if zoneNumber alone is missing, id holds R.id.zoneNumber when the break leaves
      // the block, and that is the name reported.
      id = R.id.zoneNumber;
      AppCompatTextView zoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (zoneNumber == null) {
        break missingId;
      }

      // Builds the binding only after all seven children were found; this root cast is the first
      // point where the root's type matters.
      return new PlotZonesCellLayoutBinding((LinearLayout) rootView, availableIcon, availableLabel,
          line, unavailableIcon, unavailableLabel, zoneName, zoneNumber);
    }
    // Only one id is named per call; any later missing views surface only once the earlier ones
    // are present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
