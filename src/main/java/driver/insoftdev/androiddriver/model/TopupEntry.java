/*
 * Serializable top-up record for Gson: a value with a type and details, linked to a driver and a
 * booking, with the JSON id key mapped to id_entry.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TopupEntry implements Serializable {
    @Expose
    @SerializedName("id")
    public Integer id_entry;

    @Expose
    public Integer id_driver, id_booking;

    @Expose
    public Double value;

    @Expose
    public String type, created_at, details;
}
