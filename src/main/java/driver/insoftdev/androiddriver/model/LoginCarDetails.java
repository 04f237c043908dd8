/*
 * Gson-mapped login payload that pairs a car, its type and the driver-to-car assignment, with a
 * check that the assignment covers the current moment.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.CarType;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class LoginCarDetails implements Serializable {
    @Expose @SerializedName("Car")
    public Car car;
    @Expose @SerializedName("CarType")
    public CarType carType;
    @Expose @SerializedName("DriverToCar")
    public DriverToCar driverToCar;

    /**
     * Returns SQError.NoErr when now falls within from_date up to one day past to_date. Otherwise
     * it returns a localized message naming both dates. A null driverToCar throws.
     */
    public String validate() {
        Date fromDate = Utilities.getDateFromOnlyDateString(driverToCar.from_date);
        Date toDate = Utilities.getDateFromOnlyDateString(driverToCar.to_date);
        Calendar toEnd = Calendar.getInstance();
        toEnd.setTime(toDate);
        // Adding one day makes to_date inclusive: if to_date parses to the start of 10 March, the
        // car stays valid until the start of 11 March.
        toEnd.add(Calendar.DAY_OF_MONTH, 1);

        if (toEnd.getTime().compareTo(new Date()) > 0 && fromDate.compareTo(new Date()) <= 0)
            return SQError.NoErr;
        else {
            return String.format(Localization.capitalizedSentence(R.string.this_car_was_assigned_to_you_from_X_to_X), Utilities.getNiceStringFromDate(fromDate), Utilities.getNiceStringFromDate(toDate));
        }
    }
}
