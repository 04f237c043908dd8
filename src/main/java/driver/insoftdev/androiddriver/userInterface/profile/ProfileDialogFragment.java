/*
 * Shows the signed-in driver's profile in a dialog. It has a header with name, tag and average
 * rating, a scrolling list of detail rows, and two HUD bars whose buttons save edits or open
 * ratings, schedule, top-up, car registration, picture picking and account deletion. updateView is
 * the single rebuild path: it clears both containers and both HUD bars, then re-adds everything
 * from AccountManager's driver and rating container. It runs on creation, on a profile-updated
 * notification and after a successful save. Notification handlers exist only between onResume and
 * onPause, and updateProfile reads the three EditText fields that the latest rebuild created.
 */
package driver.insoftdev.androiddriver.userInterface.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.IntegerCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.FilePicker;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.account.RatingContainer;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.ViewUtils;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;
import driver.insoftdev.androiddriver.userInterface.custom.HudViewIcon;
import driver.insoftdev.androiddriver.userInterface.dialogs.RegisterCarDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobViewEntry;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudAction;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudView;
import driver.insoftdev.androiddriver.userInterface.profile.documents.DocumentsDialogFragment;
import driver.insoftdev.androiddriver.userInterface.schedule.ScheduleListDialogFragment;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

public class ProfileDialogFragment extends BaseDialogFragment {
    /**
     * Each updateView call replaces these with newly created EditText rows filled from the driver
     * model, so text typed but not saved is lost when a rebuild happens.
     */
    private EditText mobileNumber = null, emailAdreess = null, password = null;
    private ScrollView scrollView = null;
    /**
     * Found once in buildUI; resetComponents empties them before every rebuild so rows are not
     * appended twice.
     */
    private LinearLayout profileDetailsContainer = null,
            profileHeaderContainer = null;
    /**
     * The top bar carries only the Save action; the bottom bar carries the icon buttons added in
     * buildHud.
     */
    HudView topHudView = null, bottomHudView = null;
    View profileView = null;
    /**
     * One observer is shared by both branches of registerNotifications, so unregistering removes
     * both handlers registered on resume.
     */
    NotificationObserver notificationObserver = new NotificationObserver();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // profileView must be assigned before buildUI runs, because buildUI and updateView look up
        // every child view through it.
        profileView = inflater.inflate(R.layout.profile_layout, container, false);
        profileView.setBackgroundColor(ColorManager.subviewsColor);
        buildUI();
        // Colours the root as well as the inflated view, so the dialog's surrounding area matches
        // the subviews colour before the padding is applied.
        profileView.getRootView().setBackgroundColor(ColorManager.subviewsColor);
        ViewUtils.applyTopAndBottomPadding(profileView.getRootView());
        return profileView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is tied to visibility: handlers are added here and removed in onPause, so
        // rebuilds and dismissal only happen while the dialog is resumed.
        registerNotifications(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        registerNotifications(false);
    }

    private void registerNotifications(boolean register) {
        if (register) {
            // When the current job is to be displayed, the profile dialog closes itself;
            // dismissAllowingStateLoss lets this succeed even after the activity has saved its
            // state, where a plain dismiss would throw.
            notificationObserver.registerNotification(NotificationCenter.CSNotificationDisplayCurrentJob,
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            ProfileDialogFragment.this.dismissAllowingStateLoss();
                            return null;
                        }
                    });                notificationObserver.registerNotification(NotificationCenter.CSAccountManagerProfileUpdated,
                    new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            // A profile update from anywhere in the app triggers a full rebuild
                            // from the latest AccountManager data.
                            updateView();                            return null;
                        }
                    });        } else {
            // Drops every handler this observer holds, which covers both registrations made in the
            // true branch.
            notificationObserver.unregisterNotifications();
        }
    }
    /**
     * Caches the containers and HUD bars that the rebuild methods use, then performs the first
     * rebuild, so it must run before any call to updateView.
     */
    private void buildUI() {
        scrollView = profileView.findViewById(R.id.scrollView);
        profileDetailsContainer = profileView.findViewById(R.id.profile_details_layout);
        topHudView = profileView.findViewById(R.id.topHudView);
        bottomHudView = profileView.findViewById(R.id.bottomHudView);
        profileHeaderContainer = profileView.findViewById(R.id.profileHeaderContainer);
        topHudView.setFill(true);
        bottomHudView.setFill(false);
        ImageView driverImage = profileView.findViewById(R.id.driverImage);
        // The bundled avatar is shown immediately as a placeholder; decodeResource returns null
        // when the resource cannot be decoded, hence the check before setting it.
        Bitmap defaultAvatar = BitmapFactory.decodeResource(AppSettings.getDefaultContext().getResources(),
                R.drawable.default_avatar);
        if (defaultAvatar != null) {
            driverImage.setImageBitmap(defaultAvatar);
        }
        // updateView then starts loading the driver's real picture, with the same default avatar
        // as its fallback.
        updateView();    }

    /**
     * The loading animation is stopped in onComplete whatever the outcome, and no error message is
     * shown from here.
     */
    private void topUpAccount() {
        showLoadingAnimation();
        AccountManager.getInstance().topUpAccount(new SQResult() {
            @Override
            public void onComplete() {
                stopLoadingAnimation();
            }
        });
    }

    private void topupHistory() {
        // Opens the history list only when the driver has a non-null, non-empty top-up history;
        // otherwise an info message replaces the dialog.
        if (AccountManager.getInstance().driver_2.topupHistory != null && AccountManager.getInstance().driver_2.topupHistory.size() > 0) {
            TopupHistoryDialogFragment topupHistoryDialogFragment = new TopupHistoryDialogFragment();
            // The list is handed over by reference assignment rather than through arguments, so it
            // must be set before show.
            topupHistoryDialogFragment.history = AccountManager.getInstance().driver_2.topupHistory;
            topupHistoryDialogFragment.show();
        } else {
            GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.no_data_to_display));
        }
    }

    private void showScheduleDetails() {
        ScheduleListDialogFragment scheduleListDialogFragment = new ScheduleListDialogFragment();
        scheduleListDialogFragment.show();
    }

    /**
     * On success a confirmation is shown and the documents dialog opens next; a cancelled
     * registration is silent, and any other error is shown as a warning.
     */
    private void showCarDialog() {
        RegisterCarDialog registerCarDialog = new RegisterCarDialog();
        registerCarDialog.show((assignedCar, car, error) -> {
                if (error.equals(SQError.NoErr)) {
                    GlobalNotifier.displaySuccessMessage(Localization.capitalizedSentence(R.string.car_added));
                    DocumentsDialogFragment documentsDialogFragment = new DocumentsDialogFragment();
                    documentsDialogFragment.show();

                } else if (!error.equals(SQError.CanceledError)){
                    GlobalNotifier.displayWarningMessage(error);
                }
        });    }

    /**
     * The picked image is sent as the file argument with a null JSON body, so only the picture is
     * updated; a picker error, including a cancel, is ignored, and only a failed upload produces a
     * warning.
     */
    private void pickProfilePicture() {
        FilePicker.pickImage((file, error) -> {
                if (error.equals(SQError.NoErr)) {
                    AccountManager.getInstance().updateDriverProfile(null, file, (result, updateError) -> {
                            if (!updateError.equals(SQError.NoErr)) {
                                GlobalNotifier.displayWarningMessage(updateError);
                            }
                    });
                }
        });
    }

    /**
     * Offers a two-item popup anchored to the tapped HUD icon and dispatches on the chosen label.
     */
    private void topupDetails(View sourceView) {
        String topupAccount = Localization.capitalizeEachWord(R.string.topup_account);
        String topupHistory = Localization.capitalizeEachWord(R.string.topup_history);
        ArrayList<String> topupOptions = new ArrayList<>();
        topupOptions.add(topupAccount);
        topupOptions.add(topupHistory);
        IntegerCallback integerCallback = new IntegerCallback() {
            @Override
            public void onComplete(Integer index) {
                // The index is mapped back to its label and compared with the two label strings;
                // for example, index 1 yields the history label and opens topupHistory.
                String selectedOption = topupOptions.get(index);
                if (selectedOption.equals(topupAccount)) {
                    topUpAccount();
                } else if (selectedOption.equals(topupHistory)) {
                    topupHistory();
                }            }
        };
        GlobalNotifier.displayPopupMenu(sourceView, topupOptions, integerCallback);
    }

    /**
     * Ratings are fetched fresh from the server each time rather than reused from the cached
     * rating container shown in the header.
     */
    private void showRatings() {
        showLoadingAnimation();
        AccountManager.getInstance().getRatings((container, error) -> {
                // Stopped before branching so the spinner clears on both the success path and the
                // error path.
                stopLoadingAnimation();
                if (error.equals(SQError.NoErr)) {
                    ReviewListDialogFragment reviewListDialogFragment = new ReviewListDialogFragment();
                    reviewListDialogFragment.ratings = container.ratings;
                    reviewListDialogFragment.show();
                } else {
                    GlobalNotifier.displayWarningMessage(error);
                }
        });
    }

    /**
     * Must run before buildHud and the addEntry calls in updateView; otherwise each rebuild would
     * duplicate rows and HUD items.
     */
    private void resetComponents() {
        profileDetailsContainer.removeAllViews();
        profileHeaderContainer.removeAllViews();
        topHudView.removeAllItems();
        bottomHudView.removeAllItems();
    }

    /**
     * The Save action goes on the top bar. On the bottom bar the star, car and camera icons are
     * always added, and the calendar and top-up icons only when their settings are enabled, so it
     * holds three to five icons.
     */
    private void buildHud() {
        topHudView.addItemWithCallback(Localization.capitalizedSentence(R.string.save), HudView.POSITION_RIGHT, new HudAction() {
            @Override
            public void onAction(View sourceView) {
                updateProfile();
            }
        });
        // Each icon is created from a font glyph string resource; all of them are placed in the
        // right-hand position.
        bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_star_solid, 2), HudView.POSITION_RIGHT, new HudAction() {
            @Override
            public void onAction(View sourceView) {
                showRatings();
            }
        });
        if (AppSettings.getInstance().CSEnableScheduler) {
            bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_calendar_alt_solid, 2), HudView.POSITION_RIGHT, new HudAction() {
                @Override
                public void onAction(View sourceView) {
                    showScheduleDetails();
                }            });
        }
        if (AppSettings.getInstance().CSEnableDriverTopUp) {
            bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_donate_solid, 2), HudView.POSITION_RIGHT, new HudAction() {
                @Override
                public void onAction(View sourceView) {
                    topupDetails(sourceView);
                }            });
        }
        bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_car_alt_solid, 2), HudView.POSITION_RIGHT, new HudAction() {
            @Override
            public void onAction(View sourceView) {
                showCarDialog();
            }
        });
        bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_camera_retro_solid, 2), HudView.POSITION_RIGHT, new HudAction() {
            @Override
            public void onAction(View sourceView) {
                pickProfilePicture();
            }
        });    }

    /**
     * Rebuilds the whole screen from AccountManager's current driver and rating container. Header
     * entries go through addHeaderEntry and detail rows through addEntry, and the three editable
     * rows are captured for updateProfile.
     */
    private void updateView() {
        Driver driver = AccountManager.getInstance().driver_2;
        RatingContainer ratingContainer = AccountManager.getInstance().ratingContainer;
        ImageView driverImage = profileView.findViewById(R.id.driverImage);
        // Starts loading the stored picture path into the header image, falling back to the
        // default avatar resource.
        Utilities.loadImage(AccountManager.getInstance().driver_2.getPicturePath(), R.drawable.default_avatar, false, driverImage);
        // Clearing must come first, because buildHud and every add call below append to the
        // containers.
        resetComponents();
        buildHud();
        JobViewEntry nameEntry = new JobViewEntry();
        nameEntry.iconDescription = Localization.capitalizeEachWord(R.string.name);
        nameEntry.entryText = driver.first_name + " " + driver.last_name;
        addHeaderEntry(nameEntry);
        JobViewEntry tagEntry = new JobViewEntry();
        tagEntry.iconDescription = Localization.capitalizeEachWord(R.string.tag);
        tagEntry.entryText = driver.tag;
        addHeaderEntry(tagEntry);
        JobViewEntry ratingEntry = new JobViewEntry();
        ratingEntry.iconDescription = Localization.capitalizeEachWord(R.string.average_rating);
        ratingEntry.isRating = true;
        // The comment line under the stars shows the review count, for example "12 Reviews".
        ratingEntry.comment = ratingContainer.count + " " + Localization.capitalizedSentence(R.string.reviews);
        // The stored average is halved and rounded to two decimals before display; for example, an
        // average of 9 becomes 4.5, which addHeaderEntry then truncates to 4 filled stars.
        ratingEntry.entryText = "" + Utilities.roundDouble( ratingContainer.average / 2.0, 2);
        addHeaderEntry(ratingEntry);
        // The balance row appears only when driver top-up is enabled; a null balance shows the
        // invalid-amount text instead of a formatted price.
        if (AppSettings.getInstance().CSEnableDriverTopUp) {
            JobViewEntry balanceEntry = new JobViewEntry();
            balanceEntry.iconDescription = Localization.capitalizeEachWord(R.string.balance);
            if (driver.balance == null) {
                balanceEntry.entryText = Localization.capitalizeEachWord(R.string.invalid_amount);
            } else {
                balanceEntry.entryText = Utilities.formatPrice(driver.balance);
            }
            addEntry(balanceEntry);
        }
        JobViewEntry mobileEntry = new JobViewEntry();
        mobileEntry.iconDescription = Localization.capitalizeEachWord(R.string.mobile);
        mobileEntry.entryText = driver.mobile_number;
        mobileEntry.isInput = true;
        // The cast holds because an isInput entry makes addEntry create and return an EditText.
        mobileNumber = (EditText) addEntry(mobileEntry);
        JobViewEntry emailEntry = new JobViewEntry();
        emailEntry.iconDescription = Localization.capitalizeEachWord(R.string.email);
        emailEntry.entryText = driver.email;
        emailEntry.isInput = true;
        emailAdreess = (EditText) addEntry(emailEntry);
        JobViewEntry addressEntry = new JobViewEntry();
        addressEntry.iconDescription = Localization.capitalizeEachWord(R.string.full_address);
        addressEntry.entryText = driver.full_address;
        // Address and working shift are read-only rows; an empty or null value is rendered as "-"
        // by addEntry.
        addEntry(addressEntry);
        JobViewEntry workingShiftEntry = new JobViewEntry();
        workingShiftEntry.iconDescription = Localization.capitalizeEachWord(R.string.working_shift);
        workingShiftEntry.entryText = driver.working_shift;
        addEntry(workingShiftEntry);
        JobViewEntry carEntry = new JobViewEntry();
        carEntry.iconDescription = Localization.capitalizeEachWord(R.string.car);
        // The car row spans two lines: the registration number, or "Undefined" when it is null,
        // then the model.
        carEntry.entryText = Localization.capitalizeEachWord(R.string.registration_number) + ": " + (driver.car.reg_number == null ? "Undefined" : driver.car.reg_number)
                + "\n" + Localization.capitalizeEachWord(R.string.model) + ": " + driver.car.model;
        addEntry(carEntry);
        JobViewEntry campagnEntry = new JobViewEntry();
        campagnEntry.iconDescription = Localization.capitalizeEachWord(R.string.campaign);
        // Boolean.parseBoolean yields yes only for the text "true" in any letter case; null or any
        // other value shows no. A null or empty shift shows "N/A".
        campagnEntry.entryText = Localization.capitalizeEachWord(R.string.participant) + ": " + Localization.capitalizedSentence(Boolean.parseBoolean(driver.campagn_participant) ? R.string.yes : R.string.no) + "\n"
                + Localization.capitalizeEachWord(R.string.shift) + ": " + (driver.campagn_shift != null && !driver.campagn_shift.equals("") ?
                driver.campagn_shift :
                "N/A");
        addEntry(campagnEntry);
        JobViewEntry passwordEntry = new JobViewEntry();
        passwordEntry.iconDescription = Localization.capitalizeEachWord(R.string.change_password);
        // The password row always starts empty after a rebuild, so updateProfile sends a password
        // only when the user has just typed one.
        passwordEntry.entryText = "";
        passwordEntry.isInput = true;
        passwordEntry.isSecure = true;
        passwordEntry.hint = Localization.capitalizedSentence(R.string.enter_new_password);
        password = (EditText) addEntry(passwordEntry);
        // The delete button is appended below all rows only when account deletion is enabled in
        // the settings.
        if (AppSettings.getInstance().CSAccountDeletionEnabled) {
            TextView deleteAccount = new TextView(AppSettings.getDefaultContext());
            deleteAccount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            deleteAccount.setGravity(Gravity.CENTER);
            ColorManager.setButtonColor(deleteAccount, ColorManager.failColor);
            deleteAccount.setText(Localization.capitalizeEachWord(R.string.delete_account));
            deleteAccount.setTypeface(null, Typeface.BOLD);
            deleteAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            // Tapping asks for confirmation first; declining returns at once, while confirming
            // shows a blocking progress dialog during the request.
            deleteAccount.setOnClickListener(clickedView-> new SimpleMessageDialog().show(
                    Localization.capitalizeEachWord(R.string.warning_deleting_your_account),
                    Localization.capitalizedSentence(R.string.are_you_sure_delete_account),
                    Localization.capitalizedSentence(R.string.yes), Localization.capitalizedSentence(R.string.no), confirmed-> {
                        if (!confirmed) {
                            return;
                        }
                        SimpleProgressDialog simpleProgressDialog = new SimpleProgressDialog();
                        simpleProgressDialog.show();
                        // The progress dialog is closed before the result is checked; only a
                        // failure produces a message here.
                        AccountManager.getInstance().deleteAccount(error-> {
                            simpleProgressDialog.close();
                            if (!error.equals(SQError.NoErr)) {
                                GlobalNotifier.displayFailUserMessage(error);
                            }
                        });                    }));
            LinearLayout.LayoutParams deleteAccountParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The button gets 10-unit top and side margins and a fixed height of 45, each
            // converted through getDPFromPixels.
            deleteAccountParams.topMargin = Utilities.getDPFromPixels(10);
            deleteAccountParams.setMarginStart(Utilities.getDPFromPixels(10));
            deleteAccountParams.setMarginEnd(Utilities.getDPFromPixels(10));
            deleteAccountParams.height = Utilities.getDPFromPixels(45);
            profileDetailsContainer.addView(deleteAccount, deleteAccountParams);
        }
        profileView.requestFocus();    }


    /**
     * Adds one value to the header strip, without a description label. A rating entry becomes a
     * vertical stack of a five-star bar and a small comment; any other entry becomes a
     * right-aligned label. Each value is wrapped in its own LinearLayout before being added to the
     * header, and the caller gets the star bar or the label.
     */
    private View addHeaderEntry(JobViewEntry entry) {
        RatingBar ratingBar = null;
        TextView valueLabel = null, comment = null;
        LinearLayout ratingContainer = null;
        // valueView is placed in the header, returnedView is handed back to the caller
        View valueView = null, returnedView = null;
        if (entry.isRating) {
            valueView = ratingContainer = new LinearLayout(AppSettings.getDefaultContext());
            ratingContainer.setOrientation(LinearLayout.VERTICAL);
            ratingBar = new RatingBar(AppSettings.getDefaultContext(), null, android.R.attr.ratingBarStyleSmall);
            returnedView = ratingBar;
            comment = new TextView(AppSettings.getDefaultContext());
            // The bar has a maximum of 5 stars.
            ratingBar.setMax(5);
            int datardRating;
            try {
                // The parsed value is cast to int, so fractions are dropped (4.5 shows 4 stars);
                // null or non-numeric text throws and falls back to 0 stars.
                datardRating = (int) Double.parseDouble(entry.entryText);
            } catch (Exception e) {
                datardRating = 0;
            }
            ratingBar.setRating(datardRating);
            // Each created view gets a fresh generated id from Utilities.getNextViewID.
            ratingBar.setId(Utilities.getNextViewID());
            comment.setText(entry.comment);
            comment.setId(Utilities.getNextViewID());
            comment.setGravity(Gravity.LEFT);
            comment.setTextColor(ColorManager.labelsColor);
            if (entry.isBold) {
                comment.setTypeface(null, Typeface.BOLD);
            }
            comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams ratingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingLayoutParams.gravity = Gravity.LEFT;
            LinearLayout.LayoutParams ratingCommentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingCommentLayoutParams.gravity = Gravity.LEFT;
            ratingContainer.setId(Utilities.getNextViewID());
            ratingContainer.addView(ratingBar, ratingLayoutParams);
            ratingContainer.addView(comment, ratingCommentLayoutParams);
        } else {
            valueLabel = new TextView(AppSettings.getDefaultContext());
            valueView = returnedView = valueLabel;
            // A null or empty value is shown as "-" so the header never has a blank slot.
            valueLabel.setText(entry.entryText == null || entry.entryText.equals("") ? "-" : entry.entryText);
            valueLabel.setId(Utilities.getNextViewID());
            valueLabel.setGravity(Gravity.RIGHT);
            valueLabel.setTextColor(ColorManager.textColor);
            if (entry.isBold) {
                valueLabel.setTypeface(null, Typeface.BOLD);
            }
            valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
        LinearLayout container = new LinearLayout(AppSettings.getDefaultContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same wrap-content params object serves both for the value inside its wrapper and for
        // the wrapper inside the header.
        container.addView(valueView, containerParams);
        profileHeaderContainer.addView(container, containerParams);
        return returnedView;
    }

    /**
     * Appends one detail row followed by a separator. The description takes 40 of the row's 100
     * weight units and the value the other 60. The value is an EditText for input entries, a star
     * bar with a comment for rating entries, or a plain label otherwise. The return value is that
     * EditText, star bar or label, which is why callers can cast input rows to EditText.
     */
    private View addEntry(JobViewEntry entry) {
        RatingBar ratingBar = null;
        TextView valueLabel = null, comment = null;
        LinearLayout ratingContainer = null;
        // valueView is placed in the row, returnedView is handed back to the caller
        View valueView = null, returnedView = null;
        LinearLayout stackItem = new LinearLayout(AppSettings.getDefaultContext());
        stackItem.setId(Utilities.getNextViewID());
        // With a weight sum of 100 and zero-width children, the weights 40 and 60 split the row's
        // width 40/60.
        stackItem.setWeightSum(100);
        stackItem.setOrientation(LinearLayout.HORIZONTAL);
        TextView description = new TextView(AppSettings.getDefaultContext());
        description.setText(entry.iconDescription);
        description.setId(Utilities.getNextViewID());
        description.setTextColor(ColorManager.labelsColor);
        description.setGravity(Gravity.LEFT);
        if (entry.isBold) {
            description.setTypeface(null, Typeface.BOLD);
        }
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams descriptionLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        descriptionLayoutParams.weight = 40;
        stackItem.addView(description, descriptionLayoutParams);
        // isInput is checked before isRating, so an entry flagged as both becomes an editable
        // field.
        if (entry.isInput) {
            valueLabel = new EditText(AppSettings.getDefaultContext());
            valueLabel.setText(entry.entryText);
            valueLabel.setId(Utilities.getNextViewID());
            valueLabel.setTextColor(ColorManager.textColor);
            if (entry.isBold) {
                valueLabel.setTypeface(null, Typeface.BOLD);
            }
            valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            valueLabel.setGravity(Gravity.LEFT);
            if (entry.isSecure) {
                // Only secure entries are masked; other inputs keep the default input type.
                valueLabel.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Limited to one line so long values do not grow the row.
            valueLabel.setMaxLines(1);
            valueLabel.setHint(entry.hint);
            valueLabel.setHintTextColor(ColorManager.labelsColor);
            // For inputs the row view and the returned view are the same EditText, which
            // updateView stores for updateProfile to read.
            valueView = returnedView = valueLabel;
        } else if (entry.isRating) {
            valueView = ratingContainer = new LinearLayout(AppSettings.getDefaultContext());
            ratingContainer.setOrientation(LinearLayout.VERTICAL);
            ratingBar = new RatingBar(AppSettings.getDefaultContext(), null, android.R.attr.ratingBarStyleSmall);
            returnedView = ratingBar;
            comment = new TextView(AppSettings.getDefaultContext());
            ratingBar.setMax(5);
            int datardRating;
            try {
                // Same parsing as in addHeaderEntry: the value is truncated to an int, and null or
                // unparsable text gives 0 stars.
                datardRating = (int) Double.parseDouble(entry.entryText);
            } catch (Exception e) {
                datardRating = 0;
            }
            ratingBar.setRating(datardRating);
            ratingBar.setId(Utilities.getNextViewID());
            comment.setText(entry.comment);
            comment.setId(Utilities.getNextViewID());
            comment.setGravity(Gravity.LEFT);
            comment.setTextColor(ColorManager.labelsColor);
            if (entry.isBold) {
                comment.setTypeface(null, Typeface.BOLD);
            }
            comment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            LinearLayout.LayoutParams ratingLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingLayoutParams.gravity = Gravity.LEFT;
            LinearLayout.LayoutParams ratingCommentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingCommentLayoutParams.gravity = Gravity.LEFT;
            ratingContainer.setId(Utilities.getNextViewID());
            ratingContainer.addView(ratingBar, ratingLayoutParams);
            ratingContainer.addView(comment, ratingCommentLayoutParams);
        } else {
            valueLabel = new TextView(AppSettings.getDefaultContext());
            // A null or empty value is shown as "-" to keep the row from looking blank.
            valueLabel.setText(entry.entryText == null || entry.entryText.equals("") ? "-" : entry.entryText);
            valueLabel.setId(Utilities.getNextViewID());
            valueLabel.setGravity(Gravity.LEFT);
            valueLabel.setTextColor(ColorManager.textColor);
            if (entry.isBold) {
                valueLabel.setTypeface(null, Typeface.BOLD);
            }
            valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            valueView = returnedView = valueLabel;
        }
        LinearLayout.LayoutParams valueLabelParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        valueLabelParams.setMarginStart(Utilities.getDPFromPixels(10));
        valueLabelParams.weight = 60;
        if (entry.isInput) {
            // Input fields get a minimum width of 100 through getDPFromPixels, so an empty field
            // stays tappable.
            valueView.setMinimumWidth(Utilities.getDPFromPixels(100));
        }
        stackItem.addView(valueView, valueLabelParams);
        LinearLayout.LayoutParams stackItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        stackItemParams.topMargin = Utilities.getDPFromPixels(10);
        valueLabelParams.setMarginStart(Utilities.getDPFromPixels(5));
        stackItemParams.setMarginEnd(Utilities.getDPFromPixels(15));
        stackItemParams.setMarginStart(Utilities.getDPFromPixels(15));
        profileDetailsContainer.addView(stackItem, stackItemParams);
        // Thin separator line below each entry
        LinearLayout divider = new LinearLayout(getContext());
        divider.setBackgroundColor(Color.DKGRAY);
        // The separator is one unit high through getDPFromPixels, full width, with 10-unit margins
        // on top and both sides.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilities.getDPFromPixels(1));

        dividerParams.topMargin = Utilities.getDPFromPixels(10);
        dividerParams.setMarginStart(Utilities.getDPFromPixels(10));
        dividerParams.setMarginEnd(Utilities.getDPFromPixels(10));
        profileDetailsContainer.addView(divider, dividerParams);
        return returnedView;
    }

    /**
     * Checks run in order and the first failure shows a warning and stops. A non-empty password
     * shorter than 6 characters fails the length check ("abc"), a password with any space fails
     * next ("abc def12"), and then the email must pass Utilities.validateEmail. An empty password
     * passes both password checks.
     */
    private void updateProfile() {
        if (!password.getText().toString().equals("") && password.getText().toString().length() < 6) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.password_lenght_error));
            return;
        }
        if (password.getText().toString().contains(" ")) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.password_white_space_error));
            return;
        }
        if (!Utilities.validateEmail(emailAdreess.getText().toString())) {
            GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.email_invalid));
            return;
        }
        // The request always carries the mobile number, adds the password only when one was typed,
        // and adds the email only when validateEmail accepts it.
        JSONObject profileJSON = new JSONObject();
        try {
            profileJSON.put("mobile_number", mobileNumber.getText().toString());
            if (!password.getText().toString().equals("")) {
                profileJSON.put("password", password.getText().toString());
            }
            if (Utilities.validateEmail(emailAdreess.getText().toString())) {
                profileJSON.put("email", emailAdreess.getText().toString());
            }
        } catch (Exception e) {
        }
        // The JSON is sent with a null file, so the picture is left as it is. On success the
        // screen is rebuilt, which also clears the password field, and a confirmation is shown; on
        // failure a warning is shown.
        AccountManager.getInstance().updateDriverProfile(profileJSON, null, (result, error) -> {
                if (error.equals(SQError.NoErr)) {
                    updateView();
                    GlobalNotifier.displaySuccessMessage(Localization.capitalizedSentence(R.string.profile_updated));
                } else {
                    GlobalNotifier.displayWarningMessage(error);
                }
        });
    }
}
