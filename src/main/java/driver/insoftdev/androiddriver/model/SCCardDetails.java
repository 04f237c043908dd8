/*
 * Gson-mapped stored card record; SerializedName sends the JSON id key to id_card.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.SerializedName;

public class SCCardDetails {
    public Integer id_client, active;
    @SerializedName("id") public Integer id_card;
    public String card_owner, details, address, postal_code, country;
}
