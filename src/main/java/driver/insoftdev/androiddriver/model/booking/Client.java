/*
 * Passenger account record attached to a booking, filled by Gson from its @Expose fields. Most
 * text fields start as the localized unspecified string, computed each time an instance is built
 * through the implicit no-argument constructor. A field missing from the incoming JSON therefore
 * keeps that text, while title and the two phone numbers default to empty strings instead. Numeric
 * ids and flags start null.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;

import java.io.Serializable;

public class Client implements Serializable, Cloneable {
    @Expose
    @SerializedName("id")
    public Integer id_client;
    @Expose
    public Integer id_discount_rule;
    @Expose
    public String title = "";
    @Expose
    public String name = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String postcode = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String street = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String city = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String residence_number = Localization.capitalizedSentence(R.string.unspecified);
    /**
     * Phone fields default to empty rather than the unspecified text, so an empty check tells
     * whether a number was supplied.
     */
    @Expose
    public String mobile_number = "";
    @Expose
    public String alternative_mobile = "";
    @Expose
    public String email = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public Integer disable_notifications;
    @Expose
    public String observations = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String password;
    @Expose
    public String online = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String firebase_token;
    @Expose
    public String last_login = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String visit_number = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String news_subscribed = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public Integer id_company;
    @Expose
    public String is_registered = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String account_type = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String account_source = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String total_miles = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String miles_used = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String vat_charge_back = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String display_name_on_board = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public Integer id_user_type;
    @Expose
    public String created_at = Localization.capitalizedSentence(R.string.unspecified);
    @Expose
    public String updated_at = Localization.capitalizedSentence(R.string.unspecified);


    /**
     * Object.clone makes a shallow copy: the clone shares each field's String and boxed-number
     * references, none of which can change in place.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

}
