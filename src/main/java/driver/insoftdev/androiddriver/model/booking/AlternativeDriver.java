/*
 * A driver entry listed in a booking's allocated_drivers. Every field carries @Expose, so the
 * fields are still written and read when Gson is set to handle only exposed fields.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AlternativeDriver {
    /**
     * The JSON key "id" fills id_driver.
     */
    @SerializedName("id")
    @Expose
    public Integer                  id_driver                   = null;
    @Expose
    public Integer                  id_driver_to_car            = null;
    @Expose
    public String                   tag                         = null;
    @Expose
    public String                   first_name                  = null;
    @Expose
    public String                   last_name                   = null;
    @Expose
    public String                   mobile_number               = null;
    @Expose
    public String                   email                       = null;

}
