/*
 * Notification template record holding a name, a channel, sender and recipient lists, a body and
 * required parameters, plus string constants for known names and channels. The generateDummy
 * overloads build an enabled screen template in memory. They fill the fields a full template
 * carries, and leave req_params and body null unless these are passed.
 */
package driver.insoftdev.androiddriver.model;

public class NotificationTemplate {
    /**
     * Integer flag; generateDummy sets it to 1.
     */
    public Integer enabled;
    /**
     * from and to hold JSON array text of role codes, as generateDummy shows; generateDummy sets
     * notification_type to the same text as Screen.
     */
    public String from, to, notification_type, template_name, body, template_type, req_params;

    /**
     * Channel and audience keywords; Screen has the same text generateDummy writes into
     * notification_type.
     */
    public static final String
            Screen = "screen",
            Email = "email",
            Passenger = "passenger",
            Client = "client";

    ////////////////////
    // SCREEN ALERTS
    ///////////////////

    public static String ScreenNew = "new_booking";
    /**
     * These template names are static but not final, so a write anywhere changes them for every
     * later reader.
     */
    public static String ScreenSharedBookingUpdated = "booking_shared";
    public static String ScreenCancelled = "job_cancelled";
    public static String ScreenIgnore = "ignore_job";
    public static String ScreenDecline = "decline_job";
    public static String ScreenConfirm = "confirm_job";
    public static String ScreenPOB = "pob";
    public static String ScreenDone = "done";
    public static String ScreenCarStatus = "car_status";
    public static String ScreenDriverStatusUpdated = "driver_status_updated";
    public static String ScreenSOS = "driver_sos";
    public static String ScreenUpdate = "job_updated";
    public static String ScreenSendJob = "send_job";
    public static String ScreenDriverMessage = "driver_message";
    public static String ScreenClientMessage = "client_message";
    public static String ScreenNewDriverDocument = "new_driver_document";
    public static String ScreenPingDriver = "ping_driver";
    public static String ScreenPingDriverResponse = "ping_driver_response";
    public static String ScreenDriverIsLate = "driver_late";
    public static String ScreenDAP = "dap";
    public static String ScreenReadyForPickup = "pir";
    public static String ScreenSpeedAlert = "driver_speed";
    public static String ScreenOrphanMessage = "orphan_message";
    public static String ScreenDOW = "dow";
    public static String ScreenBidAdded = "bid_added";
    public static String ScreenBidRemoved = "bid_removed";
    public static String ScreenAllocateShuttle = "allocate_shuttle";
    public static String ScreenDeallocateShuttle = "deallocate_shuttle";
    public static String ScreenAcceptShuttle = "accept_shuttle";
    public static String ScreenDeclineShuttle = "decline_shuttle";
    public static String ScreenShuttleUpdated = "shuttle_updated";
    public static String RemotePickupRequest = "dap_eta_request";
    public static String RemotePickupResponse = "dap_eta_response";

    //EMAIL
    public static String EmailClientCreditCardCharged = "credit_card_charged";
    public static String EmailPaymentLinkRequest = "payment_link_request";

    public static String SendJobAD = "send_job_ad";

    public static String OutgoingCall = "outgoing_call";
    public static String OutgoingCallDeclined = "outgoing_call_declined";

    /**
     * Shortest overload: it delegates with req_params and body both null.
     */
    public static NotificationTemplate generateDummy(String template_name) {
        return generateDummy(template_name, null);
    }

    public static NotificationTemplate generateDummy(String template_name, String req_params) {
        return generateDummy(template_name, req_params, null);
    }

    /**
     * Builds a fresh instance on each call. Only template_name, req_params and body vary; every
     * other field gets the fixed values below.
     */
    public static NotificationTemplate generateDummy(String template_name, String req_params, String body) {
        NotificationTemplate notificationTemplate = new NotificationTemplate();

        notificationTemplate.enabled = 1;
        // from and to receive the same three-role JSON array string.
        notificationTemplate.from = "[\"Op\",\"Psg\", \"Drv\"]";
        notificationTemplate.to = "[\"Op\",\"Psg\", \"Drv\"]";
        notificationTemplate.notification_type = "screen";
        notificationTemplate.template_name = template_name;
        // Dummies always get the template_type "Booking".
        notificationTemplate.template_type = "Booking";
        notificationTemplate.req_params = req_params;
        notificationTemplate.body = body;

        return notificationTemplate;
    }
}
