/*
 * Shared-ride details read by Gson, where the JSON keys id and type fill id_share_details and
 * car_type.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.SerializedName;

public class ShareDetails
{
    @SerializedName("id")
    public Integer id_share_details;
    @SerializedName("type")
    public String car_type;
    public String shared_status;
    public Integer car_seats_number;
}
