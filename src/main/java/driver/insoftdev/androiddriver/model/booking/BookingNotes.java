/*
 * Holds one note on a booking: its text, author name, timestamps, and one Integer visibility flag
 * each for client, driver and operator.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.SerializedName;

public class BookingNotes {
    /**
     * The JSON key "id" fills id_note.
     */
    @SerializedName("id")
    public Integer            id_note                         = null;
    public String             value                           = null;
    public String             user_name                       = null;
    public Integer            visible_client                  = null;
    public Integer            visible_driver                  = null;
    public Integer            visible_operator                = null;
    public String             created_at                      = null;
    public String             updated_at                      = null;
}
