/*
 * Holds typed references to the views of the settings_dialog_layout layout, so callers read fields
 * instead of looking views up by ID themselves. Both inflate overloads end in bind, and bind can
 * also be called on a view tree that already exists. bind looks up thirty required child IDs in a
 * fixed order and builds an instance through the private constructor only when every one is found.
 * If any is missing, it throws with the name of the first absent ID. The fields are final and set
 * once, so an instance stays tied to the single view tree it was bound from.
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
import driver.insoftdev.androiddriver.userInterface.custom.SimpleTopBar;
import driver.insoftdev.androiddriver.userInterface.custom.SmoothCheckBox;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private.
 */
public final class SettingsDialogLayoutBinding implements ViewBinding {
  /**
   * The layout's outermost view, reachable only through getRoot. bind casts whatever root it
   * receives to LinearLayout, so the layout's top element must be that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * cell1 to cell3 each have a cellContent and a cellLine view with the same number. All nine are
   * looked up by their own IDs, so bind does not rely on how they nest.
   */
  @NonNull
  public final LinearLayout cell1;

  @NonNull
  public final LinearLayout cell2;

  @NonNull
  public final LinearLayout cell3;

  @NonNull
  public final RelativeLayout cellContent1;

  @NonNull
  public final RelativeLayout cellContent2;

  @NonNull
  public final RelativeLayout cellContent3;

  @NonNull
  public final RelativeLayout cellLine1;

  @NonNull
  public final RelativeLayout cellLine2;

  @NonNull
  public final RelativeLayout cellLine3;

  @NonNull
  public final LinearLayout genericListView;

  @NonNull
  public final AppCompatTextView languageTextLabel;

  @NonNull
  public final AppCompatTextView languageValueLabel;

  @NonNull
  public final LinearLayout navigatorCell;

  @NonNull
  public final LinearLayout navigatorCellContainer;

  @NonNull
  public final RelativeLayout navigatorCellLine;

  @NonNull
  public final AppCompatTextView navigatorDescriptionLabel;

  @NonNull
  public final AppCompatTextView navigatorTextLabel;

  @NonNull
  public final AppCompatTextView navigatorValueLabel;

  /**
   * This field uses the app's own SmoothCheckBox class. If the layout gives this ID to a view of
   * another type, bind fails with a ClassCastException at the assignment, not with the
   * missing-view error.
   */
  @NonNull
  public final SmoothCheckBox nightModeCheckbox;

  @NonNull
  public final AppCompatTextView nightModeLabel;

  @NonNull
  public final LinearLayout reminderCell;

  @NonNull
  public final LinearLayout reminderCellContent;

  @NonNull
  public final RelativeLayout reminderCellLine;

  @NonNull
  public final AppCompatTextView reminderLabel;

  @NonNull
  public final AppCompatTextView reminderLabelDescription;

  @NonNull
  public final LinearLayout reminderTextContainer;

  @NonNull
  public final AppCompatTextView reminderValue;

  /**
   * Like nightModeCheckbox, this is an app-defined view class, so the layout must declare this ID
   * on a SimpleTopBar or a subclass of it.
   */
  @NonNull
  public final SimpleTopBar simpleTopBar;

  @NonNull
  public final AppCompatTextView versionCodeLabel;

  @NonNull
  public final AppCompatTextView versionTextLabel;

  private SettingsDialogLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout cell1,
      @NonNull LinearLayout cell2, @NonNull LinearLayout cell3, @NonNull RelativeLayout cellContent1,
      @NonNull RelativeLayout cellContent2, @NonNull RelativeLayout cellContent3,
      @NonNull RelativeLayout cellLine1, @NonNull RelativeLayout cellLine2,
      @NonNull RelativeLayout cellLine3, @NonNull LinearLayout genericListView,
      @NonNull AppCompatTextView languageTextLabel, @NonNull AppCompatTextView languageValueLabel,
      @NonNull LinearLayout navigatorCell, @NonNull LinearLayout navigatorCellContainer,
      @NonNull RelativeLayout navigatorCellLine,
      @NonNull AppCompatTextView navigatorDescriptionLabel,
      @NonNull AppCompatTextView navigatorTextLabel, @NonNull AppCompatTextView navigatorValueLabel,
      @NonNull SmoothCheckBox nightModeCheckbox, @NonNull AppCompatTextView nightModeLabel,
      @NonNull LinearLayout reminderCell, @NonNull LinearLayout reminderCellContent,
      @NonNull RelativeLayout reminderCellLine, @NonNull AppCompatTextView reminderLabel,
      @NonNull AppCompatTextView reminderLabelDescription,
      @NonNull LinearLayout reminderTextContainer, @NonNull AppCompatTextView reminderValue,
      @NonNull SimpleTopBar simpleTopBar, @NonNull AppCompatTextView versionCodeLabel,
      @NonNull AppCompatTextView versionTextLabel) {
    this.rootView = rootView;
    this.cell1 = cell1;
    this.cell2 = cell2;
    this.cell3 = cell3;
    this.cellContent1 = cellContent1;
    this.cellContent2 = cellContent2;
    this.cellContent3 = cellContent3;
    this.cellLine1 = cellLine1;
    this.cellLine2 = cellLine2;
    this.cellLine3 = cellLine3;
    this.genericListView = genericListView;
    this.languageTextLabel = languageTextLabel;
    this.languageValueLabel = languageValueLabel;
    this.navigatorCell = navigatorCell;
    this.navigatorCellContainer = navigatorCellContainer;
    this.navigatorCellLine = navigatorCellLine;
    this.navigatorDescriptionLabel = navigatorDescriptionLabel;
    this.navigatorTextLabel = navigatorTextLabel;
    this.navigatorValueLabel = navigatorValueLabel;
    this.nightModeCheckbox = nightModeCheckbox;
    this.nightModeLabel = nightModeLabel;
    this.reminderCell = reminderCell;
    this.reminderCellContent = reminderCellContent;
    this.reminderCellLine = reminderCellLine;
    this.reminderLabel = reminderLabel;
    this.reminderLabelDescription = reminderLabelDescription;
    this.reminderTextContainer = reminderTextContainer;
    this.reminderValue = reminderValue;
    this.simpleTopBar = simpleTopBar;
    this.versionCodeLabel = versionCodeLabel;
    this.versionTextLabel = versionTextLabel;
  }

  /**
   * Returns the same LinearLayout that was passed to bind. After the single-argument inflate, the
   * caller must attach this view somewhere itself.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching. The root's own layout attributes therefore get
   * no parent to resolve against, and the caller decides where the view goes.
   */
  @NonNull
  public static SettingsDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A parent passed with attachToParent false still supplies layout parameters for the root, but
   * the root is not added to it.
   */
  @NonNull
  public static SettingsDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, because LayoutInflater would otherwise return the parent rather
    // than the layout root that bind needs.
    View root = inflater.inflate(R.layout.settings_dialog_layout, parent, false);
    // Attaching is done by hand after inflation, so a true flag with a null parent throws a
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view tree whose root is a LinearLayout containing all thirty IDs. Each failed
   * lookup breaks out of the labeled block to the throw below it, and a full pass returns from
   * inside the block, so the throw is reached only on a miss.
   */
  @NonNull
  public static SettingsDialogLayoutBinding bind(@NonNull View rootView) {
    // Declared outside the block and reassigned before every lookup, so after a break it still
    // holds the ID that was not found.
    int id;
    missingId: {
      // Lookups stop at the first null. When several views are missing, only the earliest one in
      // this order is reported, and fixing it may expose the next. findChildViewById searches the
      // views under rootView, not rootView itself.
      id = R.id.cell1;
      LinearLayout cell1 = ViewBindings.findChildViewById(rootView, id);
      if (cell1 == null) {
        break missingId;
      }

      id = R.id.cell2;
      LinearLayout cell2 = ViewBindings.findChildViewById(rootView, id);
      if (cell2 == null) {
        break missingId;
      }

      id = R.id.cell3;
      LinearLayout cell3 = ViewBindings.findChildViewById(rootView, id);
      if (cell3 == null) {
        break missingId;
      }

      id = R.id.cellContent1;
      RelativeLayout cellContent1 = ViewBindings.findChildViewById(rootView, id);
      if (cellContent1 == null) {
        break missingId;
      }

      id = R.id.cellContent2;
      RelativeLayout cellContent2 = ViewBindings.findChildViewById(rootView, id);
      if (cellContent2 == null) {
        break missingId;
      }

      id = R.id.cellContent3;
      RelativeLayout cellContent3 = ViewBindings.findChildViewById(rootView, id);
      if (cellContent3 == null) {
        break missingId;
      }

      id = R.id.cellLine1;
      RelativeLayout cellLine1 = ViewBindings.findChildViewById(rootView, id);
      if (cellLine1 == null) {
        break missingId;
      }

      id = R.id.cellLine2;
      RelativeLayout cellLine2 = ViewBindings.findChildViewById(rootView, id);
      if (cellLine2 == null) {
        break missingId;
      }

      id = R.id.cellLine3;
      RelativeLayout cellLine3 = ViewBindings.findChildViewById(rootView, id);
      if (cellLine3 == null) {
        break missingId;
      }

      id = R.id.genericListView;
      LinearLayout genericListView = ViewBindings.findChildViewById(rootView, id);
      if (genericListView == null) {
        break missingId;
      }

      id = R.id.languageTextLabel;
      AppCompatTextView languageTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (languageTextLabel == null) {
        break missingId;
      }

      id = R.id.languageValueLabel;
      AppCompatTextView languageValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (languageValueLabel == null) {
        break missingId;
      }

      id = R.id.navigatorCell;
      LinearLayout navigatorCell = ViewBindings.findChildViewById(rootView, id);
      if (navigatorCell == null) {
        break missingId;
      }

      id = R.id.navigatorCellContainer;
      LinearLayout navigatorCellContainer = ViewBindings.findChildViewById(rootView, id);
      if (navigatorCellContainer == null) {
        break missingId;
      }

      id = R.id.navigatorCellLine;
      RelativeLayout navigatorCellLine = ViewBindings.findChildViewById(rootView, id);
      if (navigatorCellLine == null) {
        break missingId;
      }

      id = R.id.navigatorDescriptionLabel;
      AppCompatTextView navigatorDescriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (navigatorDescriptionLabel == null) {
        break missingId;
      }

      id = R.id.navigatorTextLabel;
      AppCompatTextView navigatorTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (navigatorTextLabel == null) {
        break missingId;
      }

      id = R.id.navigatorValueLabel;
      AppCompatTextView navigatorValueLabel = ViewBindings.findChildViewById(rootView, id);
      if (navigatorValueLabel == null) {
        break missingId;
      }

      // The generic lookup result is cast to the declared type on assignment, so a type mismatch
      // surfaces on this line rather than as a null.
      id = R.id.nightModeCheckbox;
      SmoothCheckBox nightModeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (nightModeCheckbox == null) {
        break missingId;
      }

      id = R.id.nightModeLabel;
      AppCompatTextView nightModeLabel = ViewBindings.findChildViewById(rootView, id);
      if (nightModeLabel == null) {
        break missingId;
      }

      id = R.id.reminderCell;
      LinearLayout reminderCell = ViewBindings.findChildViewById(rootView, id);
      if (reminderCell == null) {
        break missingId;
      }

      id = R.id.reminderCellContent;
      LinearLayout reminderCellContent = ViewBindings.findChildViewById(rootView, id);
      if (reminderCellContent == null) {
        break missingId;
      }

      id = R.id.reminderCellLine;
      RelativeLayout reminderCellLine = ViewBindings.findChildViewById(rootView, id);
      if (reminderCellLine == null) {
        break missingId;
      }

      id = R.id.reminderLabel;
      AppCompatTextView reminderLabel = ViewBindings.findChildViewById(rootView, id);
      if (reminderLabel == null) {
        break missingId;
      }

      id = R.id.reminderLabelDescription;
      AppCompatTextView reminderLabelDescription = ViewBindings.findChildViewById(rootView, id);
      if (reminderLabelDescription == null) {
        break missingId;
      }

      id = R.id.reminderTextContainer;
      LinearLayout reminderTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (reminderTextContainer == null) {
        break missingId;
      }

      id = R.id.reminderValue;
      AppCompatTextView reminderValue = ViewBindings.findChildViewById(rootView, id);
      if (reminderValue == null) {
        break missingId;
      }

      id = R.id.simpleTopBar;
      SimpleTopBar simpleTopBar = ViewBindings.findChildViewById(rootView, id);
      if (simpleTopBar == null) {
        break missingId;
      }

      id = R.id.versionCodeLabel;
      AppCompatTextView versionCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionCodeLabel == null) {
        break missingId;
      }

      id = R.id.versionTextLabel;
      AppCompatTextView versionTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionTextLabel == null) {
        break missingId;
      }

      // The cast of the root runs only after all thirty lookups succeed. A root of another type
      // fails here with a ClassCastException, even though every child was found.
      return new SettingsDialogLayoutBinding((LinearLayout) rootView, cell1, cell2, cell3,
          cellContent1, cellContent2, cellContent3, cellLine1, cellLine2, cellLine3,
          genericListView, languageTextLabel, languageValueLabel, navigatorCell,
          navigatorCellContainer, navigatorCellLine, navigatorDescriptionLabel, navigatorTextLabel,
          navigatorValueLabel, nightModeCheckbox, nightModeLabel, reminderCell,
          reminderCellContent, reminderCellLine, reminderLabel, reminderLabelDescription,
          reminderTextContainer, reminderValue, simpleTopBar, versionCodeLabel, versionTextLabel);
    }
    // Turns the numeric ID back into its package-qualified resource name. For example, if cell1
    // and cell2 are found but cell3 is not, id still equals R.id.cell3 and the message ends in
    // ":id/cell3".
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, which keeps the @NonNull return type true. Any caller
    // binding a view tree it did not inflate from this layout must expect this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
