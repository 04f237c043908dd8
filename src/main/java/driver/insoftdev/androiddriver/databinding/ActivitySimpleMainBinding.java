/*
 * Binds the activity_simple_main layout to typed fields: a RelativeLayout root plus 23 public view
 * references, one of which (mainView) is the root itself. The inflate overloads inflate the layout
 * without attaching it, add it to the parent only on request, and pass the result to bind. bind
 * looks up 22 children in field order and builds the instance only if every one is present;
 * otherwise it throws a NullPointerException naming the first missing ID. Callers therefore get
 * either a fully populated binding or an exception, never a partly populated binding.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;
import driver.insoftdev.androiddriver.userInterface.jobs.single.DynamicJobView;

/**
 * A view binding class for the layout file {@code R.layout.activity_simple_main}.
 *
 * @see ActivitySimpleMainBinding#inflate(LayoutInflater, ViewGroup, boolean)
 * @see ActivitySimpleMainBinding#bind(View)
 */
public final class ActivitySimpleMainBinding implements ViewBinding {
  /**
   * The same object as mainView, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Like every public field here, non-null once bind returns, because bind throws instead of
   * constructing with a missing view.
   */
  @NonNull
  public final AppCompatTextView addressLabel;

  @NonNull
  public final CircleImageView availabilityLedImage;

  @NonNull
  public final AppCompatTextView carDetailsLabel;

  @NonNull
  public final ImageView companyLogoImage;

  /**
   * Holds the custom DynamicJobView found under R.id.dynamicJobView; its behaviour lives in that
   * class.
   */
  @NonNull
  public final DynamicJobView dynamicJobView;

  @NonNull
  public final LinearLayout gpsContainer;

  @NonNull
  public final RelativeLayout headerContainer;

  @NonNull
  public final TextView label1;

  @NonNull
  public final TextView label2;

  @NonNull
  public final TextView label3;

  @NonNull
  public final FAIcon leftTopBarButton;

  /**
   * Not looked up by ID: bind fills it by casting the root view, so it always equals rootView.
   */
  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final LinearLayout obdContainer;

  @NonNull
  public final SimpleRatingBar ratingBar;

  @NonNull
  public final TextView ratingBarLabel;

  @NonNull
  public final LinearLayout ratingsContainer;

  @NonNull
  public final FAIcon rightTobBarButton;

  @NonNull
  public final LinearLayout sessionDetailsContainer;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final LinearLayout topContainer;

  @NonNull
  public final TextView value1;

  @NonNull
  public final TextView value2;

  @NonNull
  public final TextView value3;

  /**
   * Private, so the only way to obtain an instance is through bind, which guarantees every
   * argument is non-null.
   */
  private ActivitySimpleMainBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView addressLabel, @NonNull CircleImageView availabilityLedImage,
      @NonNull AppCompatTextView carDetailsLabel, @NonNull ImageView companyLogoImage,
      @NonNull DynamicJobView dynamicJobView, @NonNull LinearLayout gpsContainer,
      @NonNull RelativeLayout headerContainer, @NonNull TextView label1, @NonNull TextView label2,
      @NonNull TextView label3, @NonNull FAIcon leftTopBarButton, @NonNull RelativeLayout mainView,
      @NonNull LinearLayout obdContainer, @NonNull SimpleRatingBar ratingBar,
      @NonNull TextView ratingBarLabel, @NonNull LinearLayout ratingsContainer,
      @NonNull FAIcon rightTobBarButton, @NonNull LinearLayout sessionDetailsContainer,
      @NonNull LinearLayout topBar, @NonNull LinearLayout topContainer, @NonNull TextView value1,
      @NonNull TextView value2, @NonNull TextView value3) {
    this.rootView = rootView;
    this.addressLabel = addressLabel;
    this.availabilityLedImage = availabilityLedImage;
    this.carDetailsLabel = carDetailsLabel;
    this.companyLogoImage = companyLogoImage;
    this.dynamicJobView = dynamicJobView;
    this.gpsContainer = gpsContainer;
    this.headerContainer = headerContainer;
    this.label1 = label1;
    this.label2 = label2;
    this.label3 = label3;
    this.leftTopBarButton = leftTopBarButton;
    this.mainView = mainView;
    this.obdContainer = obdContainer;
    this.ratingBar = ratingBar;
    this.ratingBarLabel = ratingBarLabel;
    this.ratingsContainer = ratingsContainer;
    this.rightTobBarButton = rightTobBarButton;
    this.sessionDetailsContainer = sessionDetailsContainer;
    this.topBar = topBar;
    this.topContainer = topContainer;
    this.value1 = value1;
    this.value2 = value2;
    this.value3 = value3;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root receives no layout params from a container.
   */
  @NonNull
  public static ActivitySimpleMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySimpleMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, which lets inflate return the root rather
    // than the parent; parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_simple_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a RelativeLayout, or the casts below throw ClassCastException; children are
   * found among its descendants, not in the root itself.
   */
  @NonNull
  public static ActivitySimpleMainBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first missing one is reported by its resource name.
    int id;
    // A break out of this labeled block skips the return and falls to the throw, with id still
    // holding the lookup that failed.
    missingId: {
      // id is assigned before each lookup so the error message names exactly the view that was not
      // found.
      id = R.id.addressLabel;
      AppCompatTextView addressLabel = ViewBindings.findChildViewById(rootView, id);
      if (addressLabel == null) {
        break missingId;
      }

      id = R.id.availabilityLedImage;
      // findChildViewById returns a generic type cast to the variable's type, so a view of a
      // different class under this ID throws ClassCastException rather than returning null.
      CircleImageView availabilityLedImage = ViewBindings.findChildViewById(rootView, id);
      if (availabilityLedImage == null) {
        break missingId;
      }

      id = R.id.carDetailsLabel;
      AppCompatTextView carDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (carDetailsLabel == null) {
        break missingId;
      }

      id = R.id.companyLogoImage;
      ImageView companyLogoImage = ViewBindings.findChildViewById(rootView, id);
      if (companyLogoImage == null) {
        break missingId;
      }

      id = R.id.dynamicJobView;
      DynamicJobView dynamicJobView = ViewBindings.findChildViewById(rootView, id);
      if (dynamicJobView == null) {
        break missingId;
      }

      id = R.id.gpsContainer;
      LinearLayout gpsContainer = ViewBindings.findChildViewById(rootView, id);
      if (gpsContainer == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      RelativeLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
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

      id = R.id.leftTopBarButton;
      FAIcon leftTopBarButton = ViewBindings.findChildViewById(rootView, id);
      if (leftTopBarButton == null) {
        break missingId;
      }

      // The root cast sits in the middle of the sequence because the fields are in alphabetical
      // order; a non-RelativeLayout root fails here, before obdContainer and the later IDs are
      // checked.
      RelativeLayout mainView = (RelativeLayout) rootView;

      id = R.id.obdContainer;
      LinearLayout obdContainer = ViewBindings.findChildViewById(rootView, id);
      if (obdContainer == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      SimpleRatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.ratingBarLabel;
      TextView ratingBarLabel = ViewBindings.findChildViewById(rootView, id);
      if (ratingBarLabel == null) {
        break missingId;
      }

      id = R.id.ratingsContainer;
      LinearLayout ratingsContainer = ViewBindings.findChildViewById(rootView, id);
      if (ratingsContainer == null) {
        break missingId;
      }

      id = R.id.rightTobBarButton;
      FAIcon rightTobBarButton = ViewBindings.findChildViewById(rootView, id);
      if (rightTobBarButton == null) {
        break missingId;
      }

      id = R.id.sessionDetailsContainer;
      LinearLayout sessionDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (sessionDetailsContainer == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.topContainer;
      LinearLayout topContainer = ViewBindings.findChildViewById(rootView, id);
      if (topContainer == null) {
        break missingId;
      }

      id = R.id.value1;
      TextView value1 = ViewBindings.findChildViewById(rootView, id);
      if (value1 == null) {
        break missingId;
      }

      id = R.id.value2;
      TextView value2 = ViewBindings.findChildViewById(rootView, id);
      if (value2 == null) {
        break missingId;
      }

      id = R.id.value3;
      TextView value3 = ViewBindings.findChildViewById(rootView, id);
      if (value3 == null) {
        break missingId;
      }

      // Reached only when all 22 lookups succeeded; the root is cast a second time for the
      // rootView argument.
      return new ActivitySimpleMainBinding((RelativeLayout) rootView, addressLabel,
          availabilityLedImage, carDetailsLabel, companyLogoImage, dynamicJobView, gpsContainer,
          headerContainer, label1, label2, label3, leftTopBarButton, mainView, obdContainer,
          ratingBar, ratingBarLabel, ratingsContainer, rightTobBarButton, sessionDetailsContainer,
          topBar, topContainer, value1, value2, value3);
    }
    // getResourceName yields the full "package:type/entry" form, such as
    // "driver.insoftdev.androiddriver:id/topBar" when topBar is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
