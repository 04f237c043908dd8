/*
 * Wraps the views of the job_list_simple_cell resource, whose root is a RelativeLayout, in one
 * object. The inflate overloads build the tree from that layout and pass its root to bind. bind
 * runs 27 id lookups below the root, one per child field, and treats the root itself as mainView.
 * Every lookup must succeed: the first failure ends the search and raises an exception naming that
 * id. Otherwise the constructor stores all 28 public views, so callers can set car, date, pickup,
 * dropoff, price, status and job-type content without calling findViewById themselves.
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
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;

/**
 * All public fields are final and set once, so a binding always refers to the tree that was passed
 * to bind; to target another tree, call bind again.
 */
public final class JobListSimpleCellBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same RelativeLayout is also published as mainView.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * carContainer, carIcon and carLabel are each found separately under the root, so each must
   * exist; whether one sits inside another is never checked.
   */
  @NonNull
  public final LinearLayout carContainer;

  @NonNull
  public final FAIcon carIcon;

  @NonNull
  public final TextView carLabel;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final LinearLayout dateContainer;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final TextView dateSpaceLabel;

  @NonNull
  public final TextView dayOfMonthLabel;

  @NonNull
  public final LinearLayout dropoffContainer;

  @NonNull
  public final FAIcon dropoffIcon;

  @NonNull
  public final TextView dropoffLabel;

  @NonNull
  public final TextView jobIdLabel;

  @NonNull
  public final LinearLayout jobTypeContainer;

  @NonNull
  public final TextView jobTypeLabel;

  /**
   * Not looked up by id: bind assigns the root view itself here.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final TextView monthLabel;

  @NonNull
  public final LinearLayout moreDetailsContainer;

  @NonNull
  public final FAIcon multipleDriversIcon;

  @NonNull
  public final LinearLayout pickupContainer;

  @NonNull
  public final FAIcon pickupIcon;

  @NonNull
  public final TextView pickupLabel;

  @NonNull
  public final TextView pickupTimeLabel;

  @NonNull
  public final LinearLayout priceContainer;

  @NonNull
  public final FAIcon priceIcon;

  @NonNull
  public final TextView priceLabel;

  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final FAIcon statusIcon;

  @NonNull
  public final TextView statusLabel;

  /**
   * Parameters follow field order exactly. Twelve are TextView, nine LinearLayout, six FAIcon and
   * two RelativeLayout, so swapping two of the same type still compiles; keep this list and bind's
   * call in step.
   */
  private JobListSimpleCellBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout carContainer, @NonNull FAIcon carIcon, @NonNull TextView carLabel,
      @NonNull LinearLayout contentContainer, @NonNull LinearLayout dateContainer,
      @NonNull TextView dateLabel, @NonNull TextView dateSpaceLabel,
      @NonNull TextView dayOfMonthLabel, @NonNull LinearLayout dropoffContainer,
      @NonNull FAIcon dropoffIcon, @NonNull TextView dropoffLabel, @NonNull TextView jobIdLabel,
      @NonNull LinearLayout jobTypeContainer, @NonNull TextView jobTypeLabel,
      @NonNull RelativeLayout mainView, @NonNull TextView monthLabel,
      @NonNull LinearLayout moreDetailsContainer, @NonNull FAIcon multipleDriversIcon,
      @NonNull LinearLayout pickupContainer, @NonNull FAIcon pickupIcon,
      @NonNull TextView pickupLabel, @NonNull TextView pickupTimeLabel,
      @NonNull LinearLayout priceContainer, @NonNull FAIcon priceIcon, @NonNull TextView priceLabel,
      @NonNull LinearLayout statusContainer, @NonNull FAIcon statusIcon,
      @NonNull TextView statusLabel) {
    this.rootView = rootView;
    this.carContainer = carContainer;
    this.carIcon = carIcon;
    this.carLabel = carLabel;
    this.contentContainer = contentContainer;
    this.dateContainer = dateContainer;
    this.dateLabel = dateLabel;
    this.dateSpaceLabel = dateSpaceLabel;
    this.dayOfMonthLabel = dayOfMonthLabel;
    this.dropoffContainer = dropoffContainer;
    this.dropoffIcon = dropoffIcon;
    this.dropoffLabel = dropoffLabel;
    this.jobIdLabel = jobIdLabel;
    this.jobTypeContainer = jobTypeContainer;
    this.jobTypeLabel = jobTypeLabel;
    this.mainView = mainView;
    this.monthLabel = monthLabel;
    this.moreDetailsContainer = moreDetailsContainer;
    this.multipleDriversIcon = multipleDriversIcon;
    this.pickupContainer = pickupContainer;
    this.pickupIcon = pickupIcon;
    this.pickupLabel = pickupLabel;
    this.pickupTimeLabel = pickupTimeLabel;
    this.priceContainer = priceContainer;
    this.priceIcon = priceIcon;
    this.priceLabel = priceLabel;
    this.statusContainer = statusContainer;
    this.statusIcon = statusIcon;
    this.statusLabel = statusLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobListSimpleCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobListSimpleCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; a non-null parent only supplies layout parameters,
    // and addView below does the attaching.
    View root = inflater.inflate(R.layout.job_list_simple_cell, parent, false);
    // attachToParent true with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobListSimpleCellBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Lookups are in alphabetical id order; when several views are missing, only the first in
      // that order appears in the exception message.
      id = R.id.carContainer;
      LinearLayout carContainer = ViewBindings.findChildViewById(rootView, id);
      if (carContainer == null) {
        break missingId;
      }

      id = R.id.carIcon;
      // findChildViewById is generic, so the cast to FAIcon happens at this assignment; a view
      // with this id but a different class throws ClassCastException instead of counting as
      // missing.
      FAIcon carIcon = ViewBindings.findChildViewById(rootView, id);
      if (carIcon == null) {
        break missingId;
      }

      id = R.id.carLabel;
      TextView carLabel = ViewBindings.findChildViewById(rootView, id);
      if (carLabel == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.dateContainer;
      LinearLayout dateContainer = ViewBindings.findChildViewById(rootView, id);
      if (dateContainer == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.dateSpaceLabel;
      TextView dateSpaceLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateSpaceLabel == null) {
        break missingId;
      }

      id = R.id.dayOfMonthLabel;
      TextView dayOfMonthLabel = ViewBindings.findChildViewById(rootView, id);
      if (dayOfMonthLabel == null) {
        break missingId;
      }

      id = R.id.dropoffContainer;
      LinearLayout dropoffContainer = ViewBindings.findChildViewById(rootView, id);
      if (dropoffContainer == null) {
        break missingId;
      }

      id = R.id.dropoffIcon;
      FAIcon dropoffIcon = ViewBindings.findChildViewById(rootView, id);
      if (dropoffIcon == null) {
        break missingId;
      }

      id = R.id.dropoffLabel;
      TextView dropoffLabel = ViewBindings.findChildViewById(rootView, id);
      if (dropoffLabel == null) {
        break missingId;
      }

      id = R.id.jobIdLabel;
      TextView jobIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (jobIdLabel == null) {
        break missingId;
      }

      id = R.id.jobTypeContainer;
      LinearLayout jobTypeContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobTypeContainer == null) {
        break missingId;
      }

      id = R.id.jobTypeLabel;
      TextView jobTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (jobTypeLabel == null) {
        break missingId;
      }

      // The root is cast rather than searched for, because findChildViewById looks only below it;
      // a root that is not a RelativeLayout fails here.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = R.id.monthLabel;
      TextView monthLabel = ViewBindings.findChildViewById(rootView, id);
      if (monthLabel == null) {
        break missingId;
      }

      id = R.id.moreDetailsContainer;
      LinearLayout moreDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (moreDetailsContainer == null) {
        break missingId;
      }

      id = R.id.multipleDriversIcon;
      FAIcon multipleDriversIcon = ViewBindings.findChildViewById(rootView, id);
      if (multipleDriversIcon == null) {
        break missingId;
      }

      id = R.id.pickupContainer;
      LinearLayout pickupContainer = ViewBindings.findChildViewById(rootView, id);
      if (pickupContainer == null) {
        break missingId;
      }

      id = R.id.pickupIcon;
      FAIcon pickupIcon = ViewBindings.findChildViewById(rootView, id);
      if (pickupIcon == null) {
        break missingId;
      }

      id = R.id.pickupLabel;
      TextView pickupLabel = ViewBindings.findChildViewById(rootView, id);
      if (pickupLabel == null) {
        break missingId;
      }

      id = R.id.pickupTimeLabel;
      TextView pickupTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (pickupTimeLabel == null) {
        break missingId;
      }

      id = R.id.priceContainer;
      LinearLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      id = R.id.priceIcon;
      FAIcon priceIcon = ViewBindings.findChildViewById(rootView, id);
      if (priceIcon == null) {
        break missingId;
      }

      id = R.id.priceLabel;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      id = R.id.statusContainer;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      FAIcon statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      // Reached only after all 27 lookups succeed, so every argument is non-null; the root is
      // passed twice, once as rootView and once as mainView.
      return new JobListSimpleCellBinding((RelativeLayout) rootView, carContainer, carIcon,
          carLabel, contentContainer, dateContainer, dateLabel, dateSpaceLabel, dayOfMonthLabel,
          dropoffContainer, dropoffIcon, dropoffLabel, jobIdLabel, jobTypeContainer, jobTypeLabel,
          mainView, monthLabel, moreDetailsContainer, multipleDriversIcon, pickupContainer,
          pickupIcon, pickupLabel, pickupTimeLabel, priceContainer, priceIcon, priceLabel,
          statusContainer, statusIcon, statusLabel);
    }
    // id holds the last assigned lookup, which is the one that failed; a missing statusIcon, for
    // example, gives "Missing required view with ID: <package>:id/statusIcon".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
