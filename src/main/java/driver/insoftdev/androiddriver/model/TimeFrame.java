/*
 * Gson-mapped pricing time frame with start, stop and weekdays as strings and a numeric value;
 * TypePercent and TypeValue are the type strings declared with it.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class TimeFrame implements Serializable {
    @Expose
    public Integer id_time_frame, id_company, id_price_rule;

    @Expose
    public String name, start, stop, type, weekdays, apply_to;

    @Expose
    public Double value;

    public static final String TypePercent = "percent", TypeValue = "value";
}
