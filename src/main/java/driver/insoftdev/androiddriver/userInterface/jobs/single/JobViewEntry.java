/*
 * Plain data for one entry of a job view: its text, hint, icon and colors, plus flags for input,
 * rating, secure text, phone call and waiting details.
 */
package driver.insoftdev.androiddriver.userInterface.jobs.single;

import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;

public class JobViewEntry
{
    public String entryText;
    public String hint;
    public int iconResourceID = 0;
    public int faIcon = 0;
    public int faIconSize = 23;
    public int faIconType = 2; // 0 = default, 1 = solid, 2 = Regular, 3 = light;
    /**
     * Read from ColorManager when each entry is created.
     */
    public int iconColor = ColorManager.controlsColor;
    public int textColor = ColorManager.textColor;
    public boolean isBold;
    public String iconDescription;
    public boolean isInput;
    public boolean isRating;
    public String comment;
    public boolean isSecure;
    public boolean phoneCallIcon;
    public String phoneNumber;
    public BookingDriverTrackingHistory waitingDetails;
}
