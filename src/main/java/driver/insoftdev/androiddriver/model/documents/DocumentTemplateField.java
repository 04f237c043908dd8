/*
 * Holds one custom field of a document template together with its stored values, parsed from a
 * field JSON object and an array of value objects. The constructor reads required keys with get
 * calls, so a missing one throws JSONException, while value objects that fail to parse are dropped
 * without notice. isExpired and hasValidData then look only at the values that survived parsing.
 */
package driver.insoftdev.androiddriver.model.documents;

import com.google.gson.annotations.SerializedName;

import driver.insoftdev.androiddriver.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTemplateField {
    public Integer check_expiration;
    public String data_type;
    public String label;
    public Integer is_required;
    @SerializedName("id")
    public Integer id_template_field;
    @SerializedName("description")
    public String field_description;

    public List<DocumentTemplateFieldValue> field_values;

    public final static String TypeText = "TEXT";
    public final static String TypeDate = "DATE";
    public final static String TypeFile = "FILE";

    public DocumentTemplateField(JSONObject fieldJSON, JSONArray valuesJSON) throws JSONException {
        // fill fields from documentTemplateFieldModel
        id_template_field = fieldJSON.getInt("id");
        is_required = fieldJSON.getInt("is_required");
        check_expiration = fieldJSON.getInt("check_expiration");
        data_type = fieldJSON.getString("data_type"); // text/date/file
        label = fieldJSON.getString("label");
        field_description = fieldJSON.optString("description", "");
        // fill field_values array, skipping values that can't be parsed
        field_values = new ArrayList<>();
        for (int i=0; i<valuesJSON.length(); i++) {
            try {
                // Any value that throws is skipped, so field_values can be shorter than valuesJSON
                // or even empty.
                field_values.add(new DocumentTemplateFieldValue(valuesJSON.getJSONObject(i)));
            } catch (Exception e) {
            }
        }
    }

    // uses the first value of the list to check the expiration (if appropriate)
    public boolean isExpired() {
        // Only a DATE field with check_expiration 1 and at least one value is checked: its first
        // value goes to Utilities with offset 0, and a non-null result counts as expired. Any TEXT
        // or FILE field returns false.
        return (check_expiration == 1 && data_type.equals(TypeDate) && field_values.size()>0) ? Utilities.getExpireStringForDocument(Utilities.getDateFromOnlyDateString(field_values.get(0).value), 0, label) != null : false;
    }

    public boolean hasValidData () {
        return field_values.size() != 0;

    }
}
