/*
 * Gson-mapped price exception covering a date range, holding a price whose kind is either the
 * percent or the value string declared below, with helpers that parse the range's two date
 * strings.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;

import driver.insoftdev.androiddriver.Utilities;

import java.io.Serializable;
import java.util.Date;

public class ExceptionPrice implements Serializable {
    @Expose
    public Integer id_exception_price, id_company, id_price_rule;

    @Expose
    public String from_date, to_date, apply_to, price_type, created_at, updated_at;

    @Expose
    public Double price;

    public static final String TypePercent = "percent", TypeValue = "value";

    /**
     * Parses from_date through Utilities, and toNSDate does the same for to_date.
     */
    public Date fromNSDate() {
        return Utilities.getDateFromString(this.from_date);
    }
    public Date toNSDate() {
        return Utilities.getDateFromString(this.to_date);
    }
}
