/*
 * Gives typed, non-null references to the views of the live_job_layout resource, so callers reach
 * them through fields instead of looking up each id. A caller either uses inflate, which builds
 * the tree, optionally adds it to a parent and hands the root to bind, or calls bind directly on a
 * tree that is already inflated. bind builds an instance only when every required id is found
 * under the root. At the first missing id it stops and throws a NullPointerException naming that
 * id. Every field is final and set once, so a binding stays tied to the tree it was bound from.
 */
package driver.insoftdev.androiddriver.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wang.avi.AVLoadingIndicatorView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.userInterface.custom.fontawesome.FAIcon;
import driver.insoftdev.androiddriver.userInterface.taximeter.ChargeDetail;
import driver.insoftdev.androiddriver.userInterface.taximeter.CustomTabBar;

public final class LiveJobLayoutBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to LinearLayout; it is returned by getRoot and is not itself
   * searched for by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton acceptButton;

  @NonNull
  public final LinearLayout acceptContainer;

  @NonNull
  public final FAIcon addChargeIcon;

  @NonNull
  public final RelativeLayout bottomContainer;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final LinearLayout bottomMenuBar;

  /**
   * chargeDetail1 to chargeDetail3 are separate fields, each filled from its own id in bind, so
   * code that treats them as a group has to name all three.
   */
  @NonNull
  public final ChargeDetail chargeDetail1;

  @NonNull
  public final ChargeDetail chargeDetail2;

  @NonNull
  public final ChargeDetail chargeDetail3;

  @NonNull
  public final LinearLayout chargeDetailsBar;

  @NonNull
  public final AppCompatTextView chargeTypeLabel;

  @NonNull
  public final AppCompatButton declineButton;

  @NonNull
  public final RelativeLayout loadingContainer;

  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final ImageView moreActionsButton;

  @NonNull
  public final LinearLayout pauseContainer;

  @NonNull
  public final ImageView pauseIcon;

  @NonNull
  public final AppCompatButton statusButton;

  @NonNull
  public final RelativeLayout statusButtonsContainer;

  @NonNull
  public final CustomTabBar tabBar;

  @NonNull
  public final RelativeLayout topChargeDetailsLine;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final AppCompatTextView totalChargeLabel;

  @NonNull
  public final RelativeLayout totalJourneyContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * Several arguments share a type (six RelativeLayouts, three ChargeDetails), so swapping two of
   * them in the call from bind would still compile but would wire views to the wrong fields.
   */
  private LiveJobLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton acceptButton, @NonNull LinearLayout acceptContainer,
      @NonNull FAIcon addChargeIcon, @NonNull RelativeLayout bottomContainer,
      @NonNull RelativeLayout bottomLayout, @NonNull LinearLayout bottomMenuBar,
      @NonNull ChargeDetail chargeDetail1, @NonNull ChargeDetail chargeDetail2,
      @NonNull ChargeDetail chargeDetail3, @NonNull LinearLayout chargeDetailsBar,
      @NonNull AppCompatTextView chargeTypeLabel, @NonNull AppCompatButton declineButton,
      @NonNull RelativeLayout loadingContainer, @NonNull AVLoadingIndicatorView loadingIndicator,
      @NonNull ImageView moreActionsButton, @NonNull LinearLayout pauseContainer,
      @NonNull ImageView pauseIcon, @NonNull AppCompatButton statusButton,
      @NonNull RelativeLayout statusButtonsContainer, @NonNull CustomTabBar tabBar,
      @NonNull RelativeLayout topChargeDetailsLine, @NonNull RelativeLayout topLayout,
      @NonNull AppCompatTextView totalChargeLabel, @NonNull RelativeLayout totalJourneyContainer) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.acceptContainer = acceptContainer;
    this.addChargeIcon = addChargeIcon;
    this.bottomContainer = bottomContainer;
    this.bottomLayout = bottomLayout;
    this.bottomMenuBar = bottomMenuBar;
    this.chargeDetail1 = chargeDetail1;
    this.chargeDetail2 = chargeDetail2;
    this.chargeDetail3 = chargeDetail3;
    this.chargeDetailsBar = chargeDetailsBar;
    this.chargeTypeLabel = chargeTypeLabel;
    this.declineButton = declineButton;
    this.loadingContainer = loadingContainer;
    this.loadingIndicator = loadingIndicator;
    this.moreActionsButton = moreActionsButton;
    this.pauseContainer = pauseContainer;
    this.pauseIcon = pauseIcon;
    this.statusButton = statusButton;
    this.statusButtonsContainer = statusButtonsContainer;
    this.tabBar = tabBar;
    this.topChargeDetailsLine = topChargeDetailsLine;
    this.topLayout = topLayout;
    this.totalChargeLabel = totalChargeLabel;
    this.totalJourneyContainer = totalJourneyContainer;
  }

  /**
   * Returns the exact view passed to bind, narrowed to LinearLayout; this is the view to show or
   * add to a container.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build LayoutParams from, so the root's layout_
   * attributes are not applied until the caller adds it somewhere.
   */
  @NonNull
  public static LiveJobLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: parent must be non-null when attachToParent is true, because it is dereferenced
   * in addView.
   */
  @NonNull
  public static LiveJobLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so the inflater can create LayoutParams of the
    // parent's type while still returning the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.live_job_layout, parent, false);
    // Attaching happens here, by hand, after inflation, so the root is added with the LayoutParams
    // built above.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so if a view is missing the root has already been added to the
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Looks up each required id under rootView in the same order as the constructor parameters.
   * Later ids are not searched once one is missing.
   */
  @NonNull
  public static LiveJobLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If acceptButton and acceptContainer are found but addChargeIcon is not, the break leaves id
    // equal to R.id.addChargeIcon, and the error below names that entry.
    missingId: {
      // id is set before each lookup, so at a break it always holds the id that was just not
      // found.
      id = R.id.acceptButton;
      AppCompatButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.acceptContainer;
      LinearLayout acceptContainer = ViewBindings.findChildViewById(rootView, id);
      if (acceptContainer == null) {
        break missingId;
      }

      id = R.id.addChargeIcon;
      FAIcon addChargeIcon = ViewBindings.findChildViewById(rootView, id);
      if (addChargeIcon == null) {
        break missingId;
      }

      id = R.id.bottomContainer;
      RelativeLayout bottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomContainer == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.bottomMenuBar;
      LinearLayout bottomMenuBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenuBar == null) {
        break missingId;
      }

      id = R.id.chargeDetail1;
      ChargeDetail chargeDetail1 = ViewBindings.findChildViewById(rootView, id);
      if (chargeDetail1 == null) {
        break missingId;
      }

      id = R.id.chargeDetail2;
      ChargeDetail chargeDetail2 = ViewBindings.findChildViewById(rootView, id);
      if (chargeDetail2 == null) {
        break missingId;
      }

      id = R.id.chargeDetail3;
      ChargeDetail chargeDetail3 = ViewBindings.findChildViewById(rootView, id);
      if (chargeDetail3 == null) {
        break missingId;
      }

      id = R.id.chargeDetailsBar;
      LinearLayout chargeDetailsBar = ViewBindings.findChildViewById(rootView, id);
      if (chargeDetailsBar == null) {
        break missingId;
      }

      id = R.id.chargeTypeLabel;
      AppCompatTextView chargeTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (chargeTypeLabel == null) {
        break missingId;
      }

      id = R.id.declineButton;
      AppCompatButton declineButton = ViewBindings.findChildViewById(rootView, id);
      if (declineButton == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      RelativeLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.loadingIndicator;
      AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.moreActionsButton;
      ImageView moreActionsButton = ViewBindings.findChildViewById(rootView, id);
      if (moreActionsButton == null) {
        break missingId;
      }

      id = R.id.pauseContainer;
      LinearLayout pauseContainer = ViewBindings.findChildViewById(rootView, id);
      if (pauseContainer == null) {
        break missingId;
      }

      id = R.id.pauseIcon;
      ImageView pauseIcon = ViewBindings.findChildViewById(rootView, id);
      if (pauseIcon == null) {
        break missingId;
      }

      id = R.id.statusButton;
      AppCompatButton statusButton = ViewBindings.findChildViewById(rootView, id);
      if (statusButton == null) {
        break missingId;
      }

      id = R.id.statusButtonsContainer;
      RelativeLayout statusButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusButtonsContainer == null) {
        break missingId;
      }

      id = R.id.tabBar;
      CustomTabBar tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }

      id = R.id.topChargeDetailsLine;
      RelativeLayout topChargeDetailsLine = ViewBindings.findChildViewById(rootView, id);
      if (topChargeDetailsLine == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.totalChargeLabel;
      AppCompatTextView totalChargeLabel = ViewBindings.findChildViewById(rootView, id);
      if (totalChargeLabel == null) {
        break missingId;
      }

      id = R.id.totalJourneyContainer;
      RelativeLayout totalJourneyContainer = ViewBindings.findChildViewById(rootView, id);
      if (totalJourneyContainer == null) {
        break missingId;
      }

      // The cast happens only after every lookup succeeds; a root of another type fails here with
      // ClassCastException rather than the missing-view error.
      return new LiveJobLayoutBinding((LinearLayout) rootView, acceptButton, acceptContainer,
          addChargeIcon, bottomContainer, bottomLayout, bottomMenuBar, chargeDetail1, chargeDetail2,
          chargeDetail3, chargeDetailsBar, chargeTypeLabel, declineButton, loadingContainer,
          loadingIndicator, moreActionsButton, pauseContainer, pauseIcon, statusButton,
          statusButtonsContainer, tabBar, topChargeDetailsLine, topLayout, totalChargeLabel,
          totalJourneyContainer);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
