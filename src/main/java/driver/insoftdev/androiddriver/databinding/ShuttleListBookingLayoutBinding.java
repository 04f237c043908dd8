/*
 * Binds one row of shuttle_list_booking_layout to typed fields. These cover a SwipeLayout, a
 * cancel button and icon, a hiddenButtons container, a contentView, six numbered sets of line,
 * icon and label views, and a status button. inflate, with or without a parent, ends in bind. bind
 * looks up each child ID in a fixed order and builds an instance only when all are present,
 * otherwise throwing with the name of the first missing ID. The root RelativeLayout is exposed
 * both through getRoot and as mainItemLayout.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daimajia.swipe.SwipeLayout;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

/**
 * The constructor is private, so instances come only from bind.
 */
public final class ShuttleListBookingLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout cancelButton;

  @NonNull
  public final ImageView cancelIcon;

  @NonNull
  public final LinearLayout contentView;

  @NonNull
  public final LinearLayout hiddenButtons;

  /**
   * icon1 is a plain ImageView while icon2 to icon6 are FAIcon views. Code that fills all six
   * icons alike cannot treat icon1 as an FAIcon.
   */
  @NonNull
  public final ImageView icon1;

  @NonNull
  public final FAIcon icon2;

  @NonNull
  public final FAIcon icon3;

  @NonNull
  public final FAIcon icon4;

  @NonNull
  public final FAIcon icon5;

  @NonNull
  public final FAIcon icon6;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final TextView label4;

  @NonNull
  public final TextView label5;

  @NonNull
  public final TextView label6;

  @NonNull
  public final LinearLayout line1;

  @NonNull
  public final LinearLayout line2;

  @NonNull
  public final LinearLayout line3;

  @NonNull
  public final LinearLayout line4;

  @NonNull
  public final LinearLayout line5;

  @NonNull
  public final LinearLayout line6;

  /**
   * Set from rootView in bind, so this is the same object getRoot returns, not a separate child.
   */
  @NonNull
  public final RelativeLayout mainItemLayout;

  @NonNull
  public final Button statusButton;

  /**
   * SwipeLayout comes from the com.daimajia.swipe library. bind requires it as a descendant of the
   * root, not as the root.
   */
  @NonNull
  public final SwipeLayout swipeLayout;

  /**
   * Only stores references. bind has already rejected every null lookup before calling this.
   */
  private ShuttleListBookingLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout cancelButton, @NonNull ImageView cancelIcon,
      @NonNull LinearLayout contentView, @NonNull LinearLayout hiddenButtons,
      @NonNull ImageView icon1, @NonNull FAIcon icon2, @NonNull FAIcon icon3, @NonNull FAIcon icon4,
      @NonNull FAIcon icon5, @NonNull FAIcon icon6, @NonNull TextView label1,
      @NonNull TextView label2, @NonNull TextView label3, @NonNull TextView label4,
      @NonNull TextView label5, @NonNull TextView label6, @NonNull LinearLayout line1,
      @NonNull LinearLayout line2, @NonNull LinearLayout line3, @NonNull LinearLayout line4,
      @NonNull LinearLayout line5, @NonNull LinearLayout line6,
      @NonNull RelativeLayout mainItemLayout, @NonNull Button statusButton,
      @NonNull SwipeLayout swipeLayout) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cancelIcon = cancelIcon;
    this.contentView = contentView;
    this.hiddenButtons = hiddenButtons;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.icon5 = icon5;
    this.icon6 = icon6;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.label4 = label4;
    this.label5 = label5;
    this.label6 = label6;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.line5 = line5;
    this.line6 = line6;
    this.mainItemLayout = mainItemLayout;
    this.statusButton = statusButton;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShuttleListBookingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach false so the layout root comes back for bind. When attachToParent is true
   * the root is added afterwards, and a null parent then fails at addView with a
   * NullPointerException.
   */
  @NonNull
  public static ShuttleListBookingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shuttle_list_booking_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects a RelativeLayout root holding twenty-four child IDs. Each lookup sets id first, so a
   * break to the throw leaves id naming the view that was not found.
   */
  @NonNull
  public static ShuttleListBookingLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancelButton;
      RelativeLayout cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancelIcon;
      ImageView cancelIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelIcon == null) {
        break missingId;
      }

      // The field name contentView differs from the resource ID content_view. Searching the layout
      // for the field name will not find this view.
      id = R.id.content_view;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.hiddenButtons;
      LinearLayout hiddenButtons = ViewBindings.findChildViewById(rootView, id);
      if (hiddenButtons == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      // The generic lookup is cast to FAIcon on assignment, so a view of another type under this
      // ID throws a ClassCastException here rather than the missing-view error.
      FAIcon icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      FAIcon icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.icon4;
      FAIcon icon4 = ViewBindings.findChildViewById(rootView, id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.icon5;
      FAIcon icon5 = ViewBindings.findChildViewById(rootView, id);
      if (icon5 == null) {
        break missingId;
      }

      id = R.id.icon6;
      FAIcon icon6 = ViewBindings.findChildViewById(rootView, id);
      if (icon6 == null) {
        break missingId;
      }

      id = R.id.label1;
      TextView label1 = ViewBindings.findChildViewById(rootView, id);
      if (label1 == null) {
        break missingId;
      }

      id = R.id.label2;
      TextView label2 = ViewBindings.findChildViewById(rootView, id);
      if (label2 == null) {
        break missingId;
      }

      id = R.id.label3;
      TextView label3 = ViewBindings.findChildViewById(rootView, id);
      if (label3 == null) {
        break missingId;
      }

      id = R.id.label4;
      TextView label4 = ViewBindings.findChildViewById(rootView, id);
      if (label4 == null) {
        break missingId;
      }

      id = R.id.label5;
      TextView label5 = ViewBindings.findChildViewById(rootView, id);
      if (label5 == null) {
        break missingId;
      }

      id = R.id.label6;
      TextView label6 = ViewBindings.findChildViewById(rootView, id);
      if (label6 == null) {
        break missingId;
      }

      id = R.id.line1;
      LinearLayout line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      LinearLayout line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line3;
      LinearLayout line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.line4;
      LinearLayout line4 = ViewBindings.findChildViewById(rootView, id);
      if (line4 == null) {
        break missingId;
      }

      id = R.id.line5;
      LinearLayout line5 = ViewBindings.findChildViewById(rootView, id);
      if (line5 == null) {
        break missingId;
      }

      id = R.id.line6;
      LinearLayout line6 = ViewBindings.findChildViewById(rootView, id);
      if (line6 == null) {
        break missingId;
      }

      // mainItemLayout is the root itself, because findChildViewById searches only below the root.
      // This cast runs before statusButton and swipeLayout are checked, so a root that is not a
      // RelativeLayout throws ClassCastException even if those two views are also missing.
      RelativeLayout mainItemLayout = (RelativeLayout) rootView;

      id = R.id.statusButton;
      Button statusButton = ViewBindings.findChildViewById(rootView, id);
      if (statusButton == null) {
        break missingId;
      }

      id = R.id.swipeLayout;
      SwipeLayout swipeLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeLayout == null) {
        break missingId;
      }

      // The same rootView is cast again for the root field, so getRoot and mainItemLayout refer to
      // one view.
      return new ShuttleListBookingLayoutBinding((RelativeLayout) rootView, cancelButton,
          cancelIcon, contentView, hiddenButtons, icon1, icon2, icon3, icon4, icon5, icon6, label1,
          label2, label3, label4, label5, label6, line1, line2, line3, line4, line5, line6,
          mainItemLayout, statusButton, swipeLayout);
    }
    // For example, if every view up to line6 is found but statusButton is not, id holds
    // R.id.statusButton and the message ends in ":id/statusButton".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, keeping the @NonNull return type true. Adapters that bind
    // recycled or foreign views must expect this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
