/*
 * Displays one booking as a job card, keeps it current from app notifications and builds its
 * action bars from the booking's status, share and bid flags and app settings. Each render goes
 * through updateView, which stores the booking, rebuilds both HUD bars through updateHUD, refills
 * the details view and closes the card once a live job has ended. Observers added in
 * registerNotifications either call updateView with fresher data or call dismiss. Every HUD button
 * and "more" menu entry reads the shared attachedBooking field and hands off to a job, account or
 * dialog helper. Async callbacks report success by returning a string equal to SQError.NoErr.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single.booking;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.databinding.JobLayoutBinding;
import driver.insoftdev.androiddriver.interfaces.IntegerCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.NavigationManager;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.calling.CallingManager;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.notenums.CSFlightType;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentStatus;
import driver.insoftdev.androiddriver.model.notenums.CSSharedStatus;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.userInterface.chat.ChatConversationDialogFragment;
import driver.insoftdev.androiddriver.userInterface.custom.HudViewIcon;
import driver.insoftdev.androiddriver.userInterface.dialogs.FlightStatusDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.RatingDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.UpdateBookingStatusDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog;
import driver.insoftdev.androiddriver.userInterface.jobs.DisplayNameDialogFragment;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobView;
import driver.insoftdev.androiddriver.userInterface.legacy.taximeter.TaximeterDialogFragment;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudAction;
import driver.insoftdev.androiddriver.userInterface.legacy.views.HudView;
import driver.insoftdev.androiddriver.userInterface.taximeter.LiveJobDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookingView extends JobView {
    /**
     * Binding for the inflated layout; every constructor calls init, so it is set before any other
     * method touches the UI.
     */
    public JobLayoutBinding view;

    /**
     * Holds every observer this view registers, so registerNotifications(false) can remove them
     * all in one call.
     */
    private NotificationObserver notificationObserver = new NotificationObserver();
    /**
     * Booking being shown; null means the no-data placeholder is visible and updateHUD adds no
     * actions. In this code it is assigned only in updateView.
     */
    public Booking_Obj attachedBooking;

    /**
     * All three constructors delegate to the matching super constructor and then run init, so the
     * layout exists whichever inflation path Android uses.
     */
    public BookingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookingView(Context context) {
        super(context);
        init();
    }

    public BookingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Inflates with the default activity's inflater rather than this view's context, and
        // attaches the layout to this view as its child.
        view = JobLayoutBinding.inflate(AppSettings.getDefaultActivity().getLayoutInflater(), this, true);
        view.getRoot().setBackgroundColor(ColorManager.backgroundColor);
        view.scrollView.setBackgroundColor(ColorManager.subviewsColor);
        view.jobDetailsView.setBackgroundColor(Color.TRANSPARENT);
        // Lets the details view start a passenger call through the same path as the "more" menu
        // entry. This path is not gated by the GDPR setting that updateHUD checks.
        view.jobDetailsView.callPassengerCallback = () -> { callPassenger(); } ;
        // Placeholder text is two localized sentences joined by a newline.
        view.nodataview.setText(Localization.capitalizedSentence(R.string.stay_logged_in) + "\n" + Localization.capitalizedSentence(R.string.dispatcher_will_send_job));
    }

    @Override
    public void registerNotifications(boolean register) {
        // The base class registers its own observers first; the ones below are added on top of
        // them.
        super.registerNotifications(register);

        if (register) {
            // Parses the "booking" object from the payload with Gson. A missing key or any parse
            // exception yields null, and the update is then ignored.
            notificationObserver.registerNotification(NotificationCenter.CSJobManagerJobUpdated, (JSONObject info) -> {
                Booking_Obj updatedBooking;

                try {
                    JSONObject bookingJSON = info.optJSONObject("booking");
                    if (bookingJSON != null) {
                        updatedBooking = new Gson().fromJson(bookingJSON.toString(), Booking_Obj.class);
                    } else {
                        updatedBooking = null;
                    }
                } catch (Exception x) {
                    updatedBooking = null;
                }

                if (updatedBooking != null) {
                    // Only an update for the booking currently shown is applied; updates for other
                    // bookings reach this observer too and are skipped.
                    if (attachedBooking != null && attachedBooking.Booking.id_booking.equals(updatedBooking.Booking.id_booking)) {
                        // Warns the driver before re-rendering; updateView then closes the card if
                        // the booking is a non-bid, non-shared live job.
                        if (updatedBooking.Booking.status.equals("Unallocated")) {
                            GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.deallocated_from_job) + "\n" + updatedBooking.Booking.id_booking);
                        }

                        // Passes the freshly parsed object, so attachedBooking is replaced by the
                        // new instance and not changed in place.
                        updateView(updatedBooking);
                    }
                }

                return null;
            });

            // On return to the foreground, reloads the booking from JobManager's allocated list.
            // If it is no longer there (null), the card keeps its old state.
            notificationObserver.registerNotification(NotificationCenter.CSNotificationApplicationBecameActive, (JSONObject info) -> {
                if (attachedBooking == null) {
                    return null;
                }

                // Looked up by id_booking, so the lookup keeps working after attachedBooking has
                // been replaced by a newer instance.
                Booking_Obj updatedBooking = JobManager.getInstance().getAllocatedBookingWithID(attachedBooking.Booking.id_booking);

                if (updatedBooking != null) {
                    updateView(updatedBooking);
                }

                return null;
            });

            // optString gives "" and optInt gives 0 when a key is missing, so a payload without
            // these keys matches neither a real status nor, most likely, a real share id.
            notificationObserver.registerNotification(NotificationCenter.CSJobManagerSharedBookingUpdate, (JSONObject info) -> {
                if (info != null) {
                    String status = info.optString("status");
                    Integer idShare = info.optInt("id_share_details");

                    // Only reacts when the card shows a shared booking whose id_share_details
                    // equals the boxed id from the payload.
                    if (attachedBooking != null && attachedBooking.ShareDetails != null && attachedBooking.ShareDetails.id_share_details.equals(idShare)) {
                        // Cancelled and Accepted both end the share offer for this driver: the
                        // card closes, then a message explains why. Other statuses are ignored.
                        if (status.equals(CSSharedStatus.Cancelled) || status.equals(CSSharedStatus.Accepted)) {
                            dismiss();

                            if (status.equals(CSSharedStatus.Cancelled)) {
                                GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.the_booking_has_been_cancelled));
                            } else if (status.equals(CSSharedStatus.Accepted)) {
                                GlobalNotifier.displayInfoMessage(Localization.capitalizedSentence(R.string.someone_else_accepted_job));
                            }
                        }
                    }
                }

                return null;
            });

            // Re-renders the current booking; if it is null, updateView simply shows the
            // placeholder again.
            notificationObserver.registerNotification(NotificationCenter.CSAccountManagerTravelServicesUpdated, (JSONObject userInfo) -> {
                updateView(attachedBooking);
                return null;
            });
        } else {
            // Removes every observer added in the branch above in one call.
            notificationObserver.unregisterNotifications();
        }
    }

    @Override
    public void updateView(Job jobs) {
        // Replaces attachedBooking only for null or an object whose class is exactly Booking_Obj.
        // Any other Job type, including a subclass, leaves the previous booking in place, but the
        // view still re-renders from it.
        if (jobs == null || jobs.getClass().equals(Booking_Obj.class)) {
            attachedBooking = (Booking_Obj) jobs;
        }

        // The HUD is rebuilt before the details so both bars match the booking just stored.
        updateHUD();

        // Clears the details container before it is filled again, or hidden when there is no
        // booking.
        view.jobDetailsView.removeAllViews();

        if (attachedBooking == null) {
            view.scrollView.setVisibility(GONE);
            view.nodataviewcontainer.setVisibility(VISIBLE);
        } else {
            view.scrollView.setVisibility(VISIBLE);
            view.nodataviewcontainer.setVisibility(GONE);

            view.jobDetailsView.update(attachedBooking);

            // Past jobs never auto-close. A live job closes when it is Done, Cancelled, or
            // Unallocated with bid exactly 0 and no share. For example, Unallocated with bid 1
            // stays open and shows Accept, and Unallocated with bid null also stays open.
            if (!attachedBooking.isPastJob) {
                if (attachedBooking.Booking.status.equals("Unallocated") && attachedBooking.Booking.bid != null && attachedBooking.Booking.bid == 0 && attachedBooking.ShareDetails == null) {
                    //job was unallocated from me
                    dismiss();
                } else if (attachedBooking.Booking.status.equals("Done")) {
                    //job was finished
                    dismiss();
                } else if (attachedBooking.Booking.status.equals("Cancelled")) {
                    //job was cancelled
                    dismiss();
                }
            }
        }
    }

    /**
     * Clears both bars on every call. With no booking it returns early, so both bars stay empty
     * and moreActionsTitles keeps its previous list, which no button can reach.
     */
    public void updateHUD() {
        view.topHudView.removeAllItems();
        view.topHudView.setFill(true);
        view.bottomHudView.removeAllItems();
        view.bottomHudView.setFill(false);

        if (attachedBooking == null)  {
            return;
        }

        // Top-bar choice in order of priority: a shared offer first, then an unallocated bid job,
        // then the status-driven flow for non-shuttle bookings. A shared booking gets only Accept,
        // whatever its status.
        if (attachedBooking.ShareDetails != null) {
            //job is shared
            view.topHudView.addItemWithCallback(Localization.capitalizeEachWord(R.string.accept), HudView.POSITION_RIGHT, new HudAction() {
                @Override
                public void onAction(View subView) {
                    acceptShare();
                }
            });
        } else if (attachedBooking.Booking.status.equals("Unallocated") && attachedBooking.Booking.bid != null && attachedBooking.Booking.bid == 1) {
            //job is bid
            view.topHudView.addItemWithCallback(Localization.capitalizeEachWord(R.string.accept), HudView.POSITION_RIGHT, new HudAction() {
                @Override
                public void onAction(View subView) {
                    acceptBid();
                }
            });
        } else {
            // Shuttle bookings get no top-bar action.
            if (attachedBooking.Booking.id_shuttle != null) {
                //booking is a shuttle booking
            } else {
                // Accept moves the booking to Confirmed and Decline moves it to Unallocated; both
                // go through the confirmation dialog in updateBookingStatus.
                if (attachedBooking.Booking.status.equals("Allocated")) {
                    view.topHudView.addItemWithCallback(Localization.capitalizeEachWord(R.string.accept), HudView.POSITION_RIGHT, (View sub) -> {
                        updateBookingStatus(attachedBooking, "Confirmed");
                    }, ColorManager.successColor);

                    view.topHudView.addItemWithCallback(Localization.capitalizeEachWord(R.string.decline), HudView.POSITION_RIGHT, (View sub) -> {
                        updateBookingStatus(attachedBooking, "Unallocated");
                    }, ColorManager.failColor);
                } else if (attachedBooking.Booking.status.equals("Confirmed") || attachedBooking.Booking.status.equals("DOW") || attachedBooking.Booking.status.equals("DAP") || attachedBooking.Booking.status.equals("POB")) {
                    // While another job is the current one, progress buttons are replaced by a
                    // label that closes this card and asks the app to show the current job.
                    if (!JobManager.getInstance().isCurrentJob(attachedBooking)) {
                        Button label = (Button) view.topHudView.addItemWithCallback(Localization.capitalizedSentence(R.string.to_start_finish_job_in_progress), HudView.POSITION_LEFT, new HudAction() {
                            @Override
                            public void onAction(View subView) {
                                dismiss();
                                NotificationCenter.postNotification(NotificationCenter.CSNotificationDisplayCurrentJob);
                            }
                        });

                        // Restyles the returned item as red text with no background; the cast
                        // assumes addItemWithCallback returns a Button for text items.
                        label.setTextColor(Color.RED);
                        label.setBackgroundColor(Color.TRANSPARENT);
                        label.setBackground(null);
                    } else {
                        // While waiting time is running, the only top action is Resume, which
                        // stops the timer. The next progress step appears only after the HUD is
                        // rebuilt.
                        if (LocalJobManager.getInstance().checkIfWaitingForBooking(attachedBooking)) {
                            view.topHudView.addItemWithCallback(Localization.capitalizeEachWord(R.string.resume), HudView.POSITION_RIGHT, (View sub) -> {
                                stopWaitingTimer();
                            });
                        } else {
                            String label = null;
                            String newStatus = null;

                            // Each active status offers a button that moves to the next status:
                            // Confirmed to DOW to DAP to POB to Done. For example, at DAP the
                            // button reads "passenger on board" and requests POB.
                            if (attachedBooking.Booking.status.equals("Confirmed")) {
                                //start the job
                                label = Localization.capitalizeEachWord(R.string.start_the_job);
                                newStatus = "DOW";
                            } else if (attachedBooking.Booking.status.equals("DOW")) {
                                //arrived at pickup
                                label = Localization.capitalizeEachWord(R.string.driver_at_pickup);
                                newStatus = "DAP";
                            } else if (attachedBooking.Booking.status.equals("DAP")) {
                                //passenger on board
                                label = Localization.capitalizeEachWord(R.string.passenger_on_board);
                                newStatus = "POB";
                            } else if (attachedBooking.Booking.status.equals("POB")) {
                                //finish the job
                                label = Localization.capitalizeEachWord(R.string.finish_the_job);
                                newStatus = "Done";
                            }

                            // The outer condition limits status to the four handled cases, so both
                            // values are set here. The guard only stops a blank button if that
                            // list changes.
                            if (label != null && newStatus != null) {
                                // Copied into an effectively final local so the lambda can capture
                                // it.
                                final String nextStatus = newStatus;

                                // The button colour comes from getColorForPreviousBookingStatus,
                                // given the target status.
                                view.topHudView.addItemWithCallback(label, HudView.POSITION_RIGHT, (View sub) -> {
                                    updateBookingStatus(attachedBooking, nextStatus);
                                }, ColorManager.getColorForPreviousBookingStatus(newStatus));
                            }
                        }
                    }
                }
            }
        }

        // Rebuilt on each HUD refresh by assigning a new list, not by clearing the old one.
        // moreActions reads whichever list is current when the ellipsis is tapped.
        moreActionsTitles = new ArrayList<>();

        // Shared bookings skip this block, so they get no menu entries and can only show the chat
        // icon below.
        if (attachedBooking.ShareDetails == null) {
            //job is not shared
            if ((attachedBooking.Booking.status.equals("DOW") || attachedBooking.Booking.status.equals("DAP") || (attachedBooking.Booking.id_shuttle != null && !attachedBooking.Booking.status.equals("Done") && !attachedBooking.Booking.status.equals("Cancelled"))) && AppSettings.getInstance().CSBookingCancelReasons.size() > 0 && AppSettings.getInstance().CSEnableBookingCanceling) {
                //driver can cancel bookings when they are on the way to pickup
                moreActionsTitles.add(titleCancelBooking);
            }

            // Passing back to bid needs the setting on, a bid job (bid == 1) and status Confirmed.
            if (AppSettings.getInstance().CSBidPassingEnabled && attachedBooking.Booking.bid != null && attachedBooking.Booking.bid == 1 &&
                    attachedBooking.Booking.status.equals("Confirmed")) {
                moreActionsTitles.add(titlePassToBid);
            }

            // Rating is offered only for finished, non-shuttle bookings that have a client object.
            if (attachedBooking.Booking.status.equals("Done") && attachedBooking.Booking.id_shuttle == null && attachedBooking.Client != null) {
                view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_star_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                    RatingDialog ratingDialog = new RatingDialog();
                    ratingDialog.show(attachedBooking, null);
                });
            }

            // Navigation is shown only while the job is active (DOW, DAP or POB).
            if (attachedBooking.Booking.status.equals("DOW") || attachedBooking.Booking.status.equals("DAP") || attachedBooking.Booking.status.equals("POB")) {
                view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_map_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                    navigate();
                });
            }

            // The earnings icon is added for every non-shared booking, whatever its status.
            view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_coins_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                displayDriverPrice();
            });

            // Documents is the one menu entry every non-shared booking gets, so the ellipsis
            // button always appears for these bookings.
            moreActionsTitles.add(titleDocuments);

            // Calling the passenger from the menu is hidden when the GDPR setting hides
            // allocated-job details.
            if ((attachedBooking.Booking.status.equals("DOW") || attachedBooking.Booking.status.equals("DAP") || attachedBooking.Booking.status.equals("POB")) && !AppSettings.getInstance().CSGDPRHideAllocated) {
                moreActionsTitles.add(titleCallPassenger);
            }

            // Requires getDisplayName to return a non-null string; an empty name hides the entry.
            if (!attachedBooking.Booking.status.equals("Done") && !attachedBooking.Booking.status.equals("Allocated") && !attachedBooking.getDisplayName().equals("")) {
                //there is a public name
                moreActionsTitles.add(titleDisplayName);
            }

            // Add destination is offered only when the booking has no drop-off and is Confirmed or
            // further along but not Done.
            if (attachedBooking.hasNoDropoff() && (attachedBooking.Booking.status.equals("Confirmed") || attachedBooking.Booking.status.equals("DOW") || attachedBooking.Booking.status.equals("DAP") || attachedBooking.Booking.status.equals("POB"))) {
                //allow drivers to add a dropoff on active jobs
                moreActionsTitles.add(titleAddDestination);
            }

            // A payment link request needs the setting on, payment still Pending and the job at
            // DAP or later; Payment is read without a null check.
            if (AppSettings.getInstance().CSPaymentRequestEnabled && attachedBooking.Payment.payment_status.equals(CSPaymentStatus.Pending) && attachedBooking.isDapOrHigher()) {
                moreActionsTitles.add(titleSendPaymentRequest);
            }

            // The plus icon opens the booking's detail options during DOW, DAP and POB.
            if (attachedBooking.Booking.status.equals("DOW") || attachedBooking.Booking.status.equals("DAP") || attachedBooking.Booking.status.equals("POB")) {
                view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_plus_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                    showAddDetailsMenu();
                });
            }

            // Flight status is shown only for Arrival or Departure bookings that are not Done; a
            // null flight_type hides it.
            if (attachedBooking.Booking.flight_type != null && (attachedBooking.Booking.flight_type.equals(CSFlightType.Arrival) || attachedBooking.Booking.flight_type.equals(CSFlightType.Departure)) && !attachedBooking.Booking.status.equals("Done")) {
                view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_plane_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                    displayFlightStatus();
                });
            }

            // The pause icon is added only when waiting can start and is not already running. The
            // tap handler checks again and toggles, so a second tap before the HUD is rebuilt
            // stops the timer instead of starting it twice.
            if (attachedBooking.canStartWaitingTime() && !LocalJobManager.getInstance().checkIfWaitingForBooking(attachedBooking)) {
                view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_pause_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                    if (LocalJobManager.getInstance().checkIfWaitingForBooking(attachedBooking)) {
                        stopWaitingTimer();
                    } else {
                        startWaitingTimer();
                    }
                });
            }

            // The taximeter is offered for non-shuttle bookings that are not history.
            if (attachedBooking.Booking.id_shuttle == null && !attachedBooking.isHistory()) {
                view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_stopwatch_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                    requestTaximeter();
                });
            }


            // Route history is available only once the job is Done.
            if (attachedBooking.Booking.status.equals("Done")) {
                view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_route_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                    viewRouteHistory();
                });
            }
        }

        // Chat is added for shared and non-shared bookings alike. The conversation is looked up by
        // booking id and client id.
        if (attachedBooking.Client != null && AppSettings.getInstance().CSEnableChat) {
            view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_comment_solid, 2), HudView.POSITION_RIGHT, (View sub) -> {
                ChatConversationDialogFragment chatDialog = new ChatConversationDialogFragment();
                chatDialog.show(attachedBooking, SNotificationManager.getInstance().getConversation(attachedBooking.Booking.id_booking, attachedBooking.Booking.id_client));
            });
        }

        // The ellipsis sits on the left and appears only when at least one menu title was
        // collected.
        if (moreActionsTitles.size() > 0) {
            view.bottomHudView.addViewWithCallback(HudViewIcon.create(R.string.fa_ellipsis_h_solid, 2), HudView.POSITION_LEFT, (View sub) -> {
                moreActions();
            });
        }
    }

    private void viewDocuments() {
        // Delegates to AccountManager with the current booking; this view handles no result or
        // error.
        AccountManager.getInstance().bookingDocuments(attachedBooking);
    }

    private void acceptShare() {
        // The loading overlay stays up until the callback runs, on success or failure.
        showLoading();

        JobManager.getInstance().acceptSharedBooking(attachedBooking, (String error) -> {
            stopLoading();

            // Success closes the card; any other error string is shown as a warning and the card
            // stays open.
            if (error.equals(SQError.NoErr)) {
                //close popup view
                dismiss();
            } else {
                GlobalNotifier.displayWarningMessage(error);
            }
        });
    }

    private void acceptBid() {
        // Same flow as acceptShare, but through JobManager's bid acceptance.
        showLoading();

        JobManager.getInstance().acceptBid(attachedBooking, (String error) -> {
            stopLoading();

            if (error.equals(SQError.NoErr)) {
                //close popup view
                dismiss();
            } else {
                GlobalNotifier.displayWarningMessage(error);
            }
        });
    }

    /**
     * Asks for confirmation first and sends the update only when the dialog reports true. A user
     * cancel (CanceledError) is not shown as a failure. After success, the taximeter opens if the
     * new status equals the configured auto-start status; for example, with that setting at "POB",
     * confirming "passenger on board" opens it.
     */
    public void updateBookingStatus(Booking_Obj booking, String status) {
        UpdateBookingStatusDialog dialog = new UpdateBookingStatusDialog();
        dialog.show(booking, status, (Boolean complete) -> {
            if (complete) {
                showLoading();

                JobManager.getInstance().updateBooking(booking, status, (String error) -> {
                    stopLoading();

                    if (!error.equals(SQError.NoErr) && !error.equals(SQError.CanceledError)) {
                        GlobalNotifier.displayUserMessage(Localization.capitalizedSentence(R.string.failed), error, Localization.capitalizedSentence(R.string.ok), null);
                    }

                    //auto start taximeter?
                    if (error.equals(SQError.NoErr) && status.equals(AppSettings.getInstance().CSAutoStartTaximeterStatus)) {
                        requestTaximeter();
                    }
                });
            }
        });
    }

    /**
     * Titles for the "more" menu; rebuilt in updateHUD and read in moreActions.
     */
    List<String> moreActionsTitles;

    private void moreActions() {

        // Snapshot of the titles as shown, so the tapped index keeps mapping to the same entry
        // even if updateHUD swaps moreActionsTitles while the dialog is open.
        List<String> listItems = new ArrayList<>();

        for (String item : moreActionsTitles) {
            listItems.add(item);
        }

        SimpleListDialog dialog = new SimpleListDialog();
        dialog.show(Localization.capitalizedSentence(R.string.more), null, moreActionsTitles, new IntegerCallback() {
            @Override
            public void onComplete(Integer index) {
                // The selected index is turned back into a title and dispatched by string
                // equality; a title with no matching branch does nothing.
                String title = listItems.get(index);

                if (title.equals(titleCallPassenger)) {
                    callPassenger();
                } else if (title.equals(titleDisplayName)) {
                    displayPassengerName();
                } else if (title.equals(titleNavigator)) {
                    navigate();
                } else if (title.equals(titleRouteHistory)) {
                    viewRouteHistory();
                } else if (title.equals(titleBookingDetails)) {
                    showAddDetailsMenu();
                } else if (title.equals(titleDocuments)) {
                    viewDocuments();
                } else if (title.equals(titleFlightStatus)) {
                    displayFlightStatus();
                } else if (title.equals(titleWaitingTime)) {
                    startWaitingTimer();
                } else if (title.equals(titleCancelBooking)) {
                    cancelBooking();
                } else if (title.equals(titlePassToBid)) {
                    passToBid();
                } else if (title.equals(titleAddDestination)) {
                    addDropoff();
                } else if (title.equals(titleSendPaymentRequest)) {
                    requestPayment();
                }
            }
        });
    }

    private void passToBid() {
        showLoading();
        // Only failures are reported here; on success the card is left as it is.
        JobManager.getInstance().passToBid(attachedBooking, (String error) -> {
            stopLoading();

            if (!error.equals(SQError.NoErr)) {
                GlobalNotifier.displayWarningMessage(error);
            }
        });
    }

    private void cancelBooking() {
        // Unlike updateBookingStatus, this sends Cancelled at once, with no confirmation dialog or
        // loading overlay, and shows every non-success error, including a cancel error.
        JobManager.getInstance().updateBooking(attachedBooking, "Cancelled", (String error) -> {
            if (!error.equals(SQError.NoErr)) {
                GlobalNotifier.displayFailUserMessage(error);
            }
        });
    }

    private void startWaitingTimer() {
        // Only starts the timer; the HUD is not rebuilt here, so the pause and Resume items update
        // on the next updateView.
        LocalJobManager.getInstance().startWaitingTime(attachedBooking);
    }

    private void stopWaitingTimer() {
        // Stops the timer without rebuilding the HUD, like startWaitingTimer.
        LocalJobManager.getInstance().stopWaitingTime(attachedBooking);
    }

    private void displayFlightStatus() {
        FlightStatusDialog dialog = new FlightStatusDialog();
        dialog.showFlightStatus(attachedBooking);
    }

    private void displayDriverPrice() {
        showLoading();

        // Fetches the driver's earning for this booking and shows the returned price string in a
        // message dialog; errors are shown as a failure message.
        AccountManager.getInstance().getDriverPrice(attachedBooking, (String price, String error) -> {
            stopLoading();

            if (error.equals(SQError.NoErr)) {
                SimpleMessageDialog dialog = new SimpleMessageDialog();
                dialog.show(Localization.capitalizeEachWord(R.string.driver_earning), price);
            } else {
                GlobalNotifier.displayFailUserMessage(error);
            }
        });
    }

    private void callPassenger() {
        // Both the menu entry and the details view's call callback end here.
        CallingManager.callPassenger(attachedBooking);
    }

    private void addDropoff() {
        showLoading();

        // On success the card re-renders the same attachedBooking object. A driver cancel
        // (CanceledError) closes silently, and other errors are shown.
        JobManager.getInstance().selectDropoffForBooking(attachedBooking, (points, error) -> {
            stopLoading();

            if (error.equals(SQError.NoErr)) {
                updateView(attachedBooking);
            } else if (!error.equals(SQError.CanceledError)) {
                //display the error only if it wasn't canceled by the driver
                GlobalNotifier.displayFailUserMessage(error);
            }
        });
    }

    private void requestPayment() {
        //ask the driver for confirmation
        SimpleMessageDialog dialog = new SimpleMessageDialog();
        // Sends the payment-link email only after the driver taps notify; the send result is not
        // checked here.
        dialog.show(Localization.capitalizeEachWord(R.string.request_payment), Localization.capitalizedSentence(R.string.request_payment_message), Localization.capitalizedSentence(R.string.notify), Localization.capitalizedSentence(R.string.cancel), (Boolean completed) -> {
            if (completed) {
                SNotificationManager.getInstance().postEmailNotification(NotificationTemplate.EmailPaymentLinkRequest, attachedBooking);
            }
        });
    }

    private void displayPassengerName() {
        DisplayNameDialogFragment dialog = new DisplayNameDialogFragment();
        // The name is copied into the dialog before it is shown, so the dialog does not read
        // attachedBooking itself.
        dialog.passengerFullName = attachedBooking.getDisplayName();
        dialog.show();
    }

    private void navigate() {
        // Passes this view's context, unlike init, which uses the default activity.
        NavigationManager.getInstance().navigate(attachedBooking, getContext());
    }

    private void showAddDetailsMenu() {
        JobManager.getInstance().showAvailableDetailsForBooking(attachedBooking);
    }

    private void requestTaximeter() {
        // Reached from the stopwatch icon and also automatically from updateBookingStatus after a
        // matching status change.
        LiveJobDialogFragment liveJobDialogFragment = new LiveJobDialogFragment(attachedBooking);
        liveJobDialogFragment.show();
    }

    private void viewRouteHistory() {
        // Fetches the tracking history first and opens the taximeter dialog only on success. It
        // opens in route-only, server-booking mode with the "MapKeyTracking" entry of the result;
        // errors are shown as warnings.
        JobManager.getInstance().fetchTrackingHistoryForBooking(attachedBooking, (resData, error) -> {
            if (error.equals(SQError.NoErr)) {
                TaximeterDialogFragment taximeterDialogFragment = new TaximeterDialogFragment();
                taximeterDialogFragment.attachedBooking = attachedBooking;
                taximeterDialogFragment.routeOnly = true;
                taximeterDialogFragment.isServerBooking = true;
                taximeterDialogFragment.trackingHistory = resData.get("MapKeyTracking");
                taximeterDialogFragment.show();
            } else {
                GlobalNotifier.displayWarningMessage(error);
            }
        });
    }
}
