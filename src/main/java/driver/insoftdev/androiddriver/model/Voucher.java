/*
 * Gson-mapped discount voucher with a validity check and a display string for its discount.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import driver.insoftdev.androiddriver.Utilities;

import java.util.Date;

public class Voucher {
    @SerializedName("id")
    @Expose
    public Integer id_voucher;

    @Expose
    public Integer uses;

    @Expose
    public String code;

    @Expose
    public String start;

    @Expose
    public String stop;

    @Expose
    public Double value;

    @Expose
    public Integer type;

    @Expose
    public String observation;

    @Expose
    public String status;

    public static final String StatusActive = "1", StatusInactive = "0";

    public static final Integer TYPE_VALUE = 0, TYPE_PERCENT_BASE_PRICE = 1, TYPE_PERCENT_TOTAL_PRICE = 2;

    /**
     * Valid only while stop is in the future and status equals "1"; a null status throws
     * NullPointerException.
     */
    public boolean isValidVoucher() {
        return Utilities.getDateFromString(stop).compareTo(new Date()) > 0 && status.equals(StatusActive);
    }

    public String getDiscountString() {
        // Type 0 shows the value as a price. Any other type shows two decimals and a percent sign,
        // so 12.5 becomes 12.50%.
        return type == TYPE_VALUE ? Utilities.formatPrice(value) : String.format("%.2f", value) + "%";
    }
}
