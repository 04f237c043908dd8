/*
 * Runs a full-screen taximeter dialog: a TaximeterMenu panel beside or above a map area that a
 * TaximeterMapManager drives. onCreateView creates the menu, the map container and the manager,
 * then calls buildUI, which sizes the menu from the screen's size and aspect ratio. buildUI runs
 * again whenever the orientation changes. Two broadcast receivers, created in onCreateView, are
 * registered in onResume and unregistered in onDismiss. They turn booking notifications into
 * Booking_Obj updates for the attached booking, which refresh the menu and map. Once the booking
 * is Done and Paid, the dialog closes unless it is route-only.
 */
package driver.insoftdev.androiddriver.userInterface.legacy.taximeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.model.MapCheckpoint;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentStatus;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;

import org.json.JSONObject;

public class TaximeterDialogFragment extends BaseDialogFragment {

    TaximeterMenu taximeterMenu;

    public RelativeLayout mapContainerView;
    /**
     * Created once in onCreateView and handed to TaximeterMapManager; buildUI moves it into each
     * new mapContainerView, so the map survives rebuilds.
     */
    public RelativeLayout actualMapContainer;

    /**
     * Must be set before the dialog is shown: onCreateView passes it to the menu, and
     * bookingUpdated compares incoming ids against it.
     */
    public Booking_Obj attachedBooking;
    public MapCheckpoint destination;
    public boolean isServerBooking;
    /**
     * When true, a Done and Paid booking does not close the dialog.
     */
    public boolean routeOnly;

    public BookingDriverTrackingHistory trackingHistory;

    private LinearLayout mainView;
    TaximeterMapManager taximeterMapManager;
    private ProgressBar progressBar;

    /**
     * Orientation last seen, so that onConfigurationChanged rebuilds only on a real change.
     */
    private int currentOrientation = 0;

    /**
     * Shared with DigiTextView for its background and spacing.
     */
    public static final int TaximeterTintColor = Color.BLACK;
    public static final int TaximeterPadding = Utilities.getDPFromPixels(4);

    @androidx.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup container, @androidx.annotation.Nullable Bundle savedInstanceState) {
        this.currentOrientation = AppSettings.getDefaultContext().getResources().getConfiguration().orientation;
        this.mainView = (LinearLayout) inflater.inflate(R.layout.taximeter_layout, container, false);
        // The menu and the map manager both receive this fragment, so they can call back into it
        // (for example showLoading or selectBookingDestination).
        this.taximeterMenu = new TaximeterMenu(AppSettings.getDefaultContext());

        this.actualMapContainer = new RelativeLayout(AppSettings.getDefaultContext());

        this.taximeterMenu.setParentView(this);
        this.taximeterMapManager = new TaximeterMapManager(actualMapContainer, this);

        buildUI();

        this.taximeterMenu.updateUIForBooking(this.attachedBooking);

        Gson gson = new Gson();
        // Expects a payload whose "booking" member holds the booking; a missing member or invalid
        // JSON is dropped without any update.
        bookingUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //Get the json from notification and build object with it
                String bookingData = intent.getStringExtra("jsonObject");

                Booking_Obj bookingObj = null;

                try {
                    JSONObject jsonObj = new JSONObject(bookingData);
                    jsonObj = jsonObj.optJSONObject("booking");
                    if (jsonObj != null) {
                        bookingObj = gson.fromJson(jsonObj.toString(), Booking_Obj.class);
                    }
                } catch (Exception ignored) {

                }

                if (bookingObj != null) {
                    bookingUpdated(bookingObj);
                }
            }
        };

        // Unlike the receiver above, this one parses the whole payload as the booking.
        this.bookingJourneyUpdatedReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String bookingData = intent.getStringExtra("jsonObject");
                Gson gson = new Gson();

                Booking_Obj bookingObj = gson.fromJson( bookingData, Booking_Obj.class);

                if (bookingObj == null) {
                    return;
                }
                bookingUpdated(bookingObj);
            }
        };

        return this.mainView;
    }

    public void buildUI() {
        progressBar = new ProgressBar(AppSettings.getDefaultContext());

        // Clears the previous layout so the method can be called again on rotation; the progress
        // bar is also recreated, so showLoading always targets the current one.
        this.mainView.removeAllViews();

        this.mainView.setWeightSum(100);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        AppSettings.getDefaultActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Screen size in density-independent units. A heightUnit is a tenth of the height, and the
        // menu is 3.11 units wide.
        float deviceHeight = displayMetrics.heightPixels / displayMetrics.density;
        float deviceWidth = displayMetrics.widthPixels / displayMetrics.density;
        float deviceAspectRatio = deviceWidth / deviceHeight;

        //menu size is equal to: deviceheight/10*3.11
        int heightUnit = (int) (deviceHeight / 10);
        int deviceMenuSize = (int) (heightUnit * 3.11);

        int style = 0;
        int menuSharePercent = 0;

        int width = 0;
        int height = 0;

        LinearLayout.LayoutParams layoutParamsTaximeterMenu = null;
        LinearLayout.LayoutParams layoutParamsMapContainer = null;

        // For a 1280x800 landscape screen at density 1: heightUnit 80 and menu size 248. That
        // gives style 2 with a 19% menu weight ((int)(248*100/1280)) and 81% for the map.
        if (heightUnit >= 50 && (deviceAspectRatio >= 1)) {

            //this is a tablet, always style 2
            style = 2;
            width = (int) (deviceMenuSize * displayMetrics.density);
            height = (int) (heightUnit * 10 * displayMetrics.density);

            mainView.setOrientation(LinearLayout.HORIZONTAL);

            layoutParamsTaximeterMenu = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            menuSharePercent = (int) (deviceMenuSize * 100 / deviceWidth);

            layoutParamsTaximeterMenu.weight = menuSharePercent;

            layoutParamsMapContainer = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        } else if ((heightUnit * 2) >= 50 && deviceAspectRatio >= 1) {
            //small tablet / big phone, possible because on height it has space for the window
            width = (int) (deviceMenuSize * 4 * displayMetrics.density);
            height = (int) (heightUnit * 20 / 2 * displayMetrics.density);
            mainView.setOrientation(LinearLayout.HORIZONTAL);
            layoutParamsTaximeterMenu = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            menuSharePercent = (int) (deviceMenuSize * 400 / deviceWidth);
            if (height > 50) {
                menuSharePercent = (int) (deviceMenuSize * 2 * 1.25 * 100.0 / deviceWidth);
            }
            layoutParamsTaximeterMenu.weight = menuSharePercent;
            layoutParamsMapContainer = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

            style = 1;

        } else {
            //small phone fullscreen
            //always style 1
            style = 1;
            int halfWidth = (int) (deviceWidth / 2);
            deviceMenuSize = (int) (halfWidth / 3.11);
            width = (int) (halfWidth * 2 * displayMetrics.density);
            height = (int) (deviceMenuSize * 10 / 2 * displayMetrics.density);

            mainView.setOrientation(LinearLayout.VERTICAL);
            layoutParamsTaximeterMenu = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

            menuSharePercent = (int) (deviceMenuSize * 10 / 2 * 100 / deviceHeight);

            layoutParamsTaximeterMenu.weight = menuSharePercent;
            layoutParamsMapContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        }

        this.taximeterMenu.buildWithStyle(style, width, height);

        this.taximeterMenu.setId(Utilities.getNextViewID());
        this.mainView.addView(this.taximeterMenu, layoutParamsTaximeterMenu);

        //Create map container layout, takes the rest of the window
        mapContainerView = new RelativeLayout(AppSettings.getDefaultContext());
        this.mapContainerView.setId(Utilities.getNextViewID());
        // The map gets what is left of the weight sum of 100, so the menu and map together fill
        // the main view.
        layoutParamsMapContainer.weight = 100 - menuSharePercent;

        layoutParamsMapContainer.setMargins(2 * TaximeterPadding, 2 * TaximeterPadding, 2 * TaximeterPadding, 2 * TaximeterPadding);

        this.mainView.addView(this.mapContainerView, layoutParamsMapContainer);

        actualMapContainer.setId(Utilities.getNextViewID());
        actualMapContainer.setBackgroundColor(TaximeterTintColor);

        RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // A view can have only one parent, so the reused map container is detached from the old
        // layout before it joins the new one.
        if (actualMapContainer.getParent() != null) {
            ((ViewGroup) actualMapContainer.getParent()).removeView(actualMapContainer);
        }

        this.mapContainerView.addView(actualMapContainer, mapParams);

        //Route duration and distance
        TextView tripDirections = new TextView(AppSettings.getDefaultContext());
        tripDirections.setId(Utilities.getNextViewID());
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams4.topMargin = Utilities.getDPFromPixels(20);
        tripDirections.setBackgroundColor(Color.argb(150, 255, 255, 255));
        tripDirections.setTypeface(null, Typeface.BOLD);
        tripDirections.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        tripDirections.setGravity(Gravity.CENTER);
        // Hidden at first; the map manager gets the view and controls what it shows.
        tripDirections.setVisibility(View.INVISIBLE);
        this.mapContainerView.addView(tripDirections, layoutParams4);

        taximeterMapManager.setDirectionsView(tripDirections);

        RelativeLayout.LayoutParams layoutParamsProgress = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsProgress.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        this.progressBar.setId(Utilities.getNextViewID());
        this.mapContainerView.addView(progressBar, layoutParamsProgress);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.progressBar.invalidate();
        this.progressBar.getIndeterminateDrawable().setColorFilter(ColorManager.controlsColor, PorterDuff.Mode.SRC_IN);

        // On the first build the booking is handed to the menu separately in onCreateView; on
        // rebuilds this refreshes both map and menu.
        if (attachedBooking != null) {
            updateUI();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newOrientation = newConfig.orientation;

        if (currentOrientation != newOrientation) {
            currentOrientation = newOrientation;
            buildUI();
        }

    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar, and a non-dialog base theme.
        int style = STYLE_NO_TITLE, theme = android.R.style.Theme;
        setStyle(style, theme);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        this.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Updates for other bookings are ignored. Reaching Done requests directions. Also being Paid
     * closes the dialog unless routeOnly is set, and state loss is allowed because a broadcast can
     * arrive at any lifecycle point.
     */
    public void bookingUpdated(Booking_Obj bookingObj) {
        if (bookingObj.Booking.id_booking.equals(attachedBooking.Booking.id_booking)) {
            this.attachedBooking = bookingObj;
            updateUI();

            if (attachedBooking.Booking.status.equals("Done")) {
                this.taximeterMapManager.getDirections();
                if(attachedBooking.Payment.payment_status.equals(CSPaymentStatus.Paid)){
                    if (!routeOnly){
                        this.dismissAllowingStateLoss();
                    }
                }
            }
        }
    }

    BroadcastReceiver bookingUpdatedReceiver;
    BroadcastReceiver bookingJourneyUpdatedReceiver;

    private void updateUI() {
        this.taximeterMapManager.updateMapViewForBooking(this.attachedBooking);
        this.taximeterMenu.updateUIForBooking(this.attachedBooking);
    }

    /**
     * Does nothing until onCreateView has created both receivers; otherwise it registers or
     * unregisters both together.
     */
    public void registerNotificationReceiver(boolean register) {
        if (this.bookingUpdatedReceiver == null || bookingJourneyUpdatedReceiver == null) {
            return;
        }
        if (register) {
            NotificationCenter.registerReceiver(NotificationCenter.CSJobManagerJobUpdated, bookingUpdatedReceiver);
            NotificationCenter.registerReceiver(NotificationCenter.CSJobManagerBookingJourneyUpdated, bookingJourneyUpdatedReceiver);
        } else {
            NotificationCenter.unregisterReceiver(bookingUpdatedReceiver);
            NotificationCenter.unregisterReceiver(bookingJourneyUpdatedReceiver);
        }

    }

    public void selectBookingDestination() {
        // Only shows a warning message; no destination is selected.
        GlobalNotifier.displayWarningMessage("test feature removed");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume; the matching unregister happens only in onDismiss.
        registerNotificationReceiver(true);
        if(taximeterMapManager!=null){
            taximeterMapManager.disableUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDismiss(@androidx.annotation.NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        // Unregisters first so no late broadcast reaches bookingUpdated after the menu and manager
        // are cleared.
        this.registerNotificationReceiver(false);
        taximeterMenu = null;
        taximeterMapManager=null;
    }


}
