/*
 * Gives typed access to the plot zones driver list layout: a header row, a list view and two
 * labels under a root LinearLayout. inflate builds the tree and passes its root to bind, which
 * finds each child by ID. bind either returns a binding whose fields are all non-null or throws
 * naming the first missing ID.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import driver.insoftdev.androiddriver.R;

public final class PlotZonesDriverListBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout headerView;

  public final ListView listView;

  public final AppCompatTextView numberLabel;

  public final AppCompatTextView zoneLabel;

  private PlotZonesDriverListBinding(LinearLayout rootView, LinearLayout headerView,
      ListView listView, AppCompatTextView numberLabel, AppCompatTextView zoneLabel) {
    this.rootView = rootView;
    this.headerView = headerView;
    this.listView = listView;
    this.numberLabel = numberLabel;
    this.zoneLabel = zoneLabel;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static PlotZonesDriverListBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  public static PlotZonesDriverListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the layout's own root rather than the
    // parent. Attaching is done by hand below, and passing true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.plot_zones_driver_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PlotZonesDriverListBinding bind(View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that a break leaves it holding the missing view's ID; if
      // listView is absent, the message names R.id.listView.
      id = R.id.headerView;
      LinearLayout headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.numberLabel;
      AppCompatTextView numberLabel = ViewBindings.findChildViewById(rootView, id);
      if (numberLabel == null) {
        break missingId;
      }

      id = R.id.zoneLabel;
      AppCompatTextView zoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (zoneLabel == null) {
        break missingId;
      }

      return new PlotZonesDriverListBinding((LinearLayout) rootView, headerView, listView,
          numberLabel, zoneLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
