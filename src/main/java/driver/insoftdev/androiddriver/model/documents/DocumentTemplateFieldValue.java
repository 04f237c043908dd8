/*
 * Represents one stored value of a driver or car custom field, built either from server JSON or as
 * an empty value for a given field.
 */
package driver.insoftdev.androiddriver.model.documents;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTemplateFieldValue {
    public Integer id_custom_field, id_entity, is_approved;
    public String value, initial_value;
    @SerializedName("description")
    public String field_value_description;

    // for driver and car
    public DocumentTemplateFieldValue (JSONObject valueJSON) throws JSONException {
        // not sure if it's id_driver or id_car, so get it that way
        try {
            id_custom_field = valueJSON.getInt("id_driver_custom_field");
            id_entity = valueJSON.getInt("id_driver");
        } catch (Exception ignored) {}

        // The car keys are read only when the driver lookup set neither id; an object holding
        // neither key pair throws JSONException here.
        if (id_custom_field == null && id_entity == null) {
            id_custom_field = valueJSON.getInt("id_car_custom_field");
            id_entity = valueJSON.getInt("id_car");
        }

        value = valueJSON.optString("value","");
        // initial_value and is_approved are required, unlike value and description.
        initial_value = valueJSON.getString("initial_value");
        is_approved = valueJSON.getInt("is_approved");
        field_value_description = valueJSON.optString("description");
    }

    // new empty value for the given field
    public DocumentTemplateFieldValue (DocumentTemplateField field) {
        // Leaves id_entity, value and initial_value null.
        id_custom_field = field.id_template_field;
        is_approved = 0; // default value
    }
}
