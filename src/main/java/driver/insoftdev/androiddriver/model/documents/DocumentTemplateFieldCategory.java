/*
 * Parses one custom field category of a driver or car, with its fields and their values, from a
 * JSON object whose keys are prefixed by the entity name. Each field entry is passed to
 * DocumentTemplateField, so this constructor builds the whole category tree in one call. isExpired
 * and hasValidData fold the per-field answers.
 */
package driver.insoftdev.androiddriver.model.documents;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentTemplateFieldCategory {
    public Integer id_custom_field_category, id_entity;
    public Integer has_multiple_field;
    public String name;
    @SerializedName("description")
    public String category_description;

    public List<DocumentTemplateField> fields;

    public DocumentTemplateFieldCategory(JSONObject groups, String entity, Integer entity_id) throws JSONException {
        // extract data first (since organization of json differs in driver and car)
        entity = entity.substring(0, 1).toUpperCase() + entity.substring(1).toLowerCase();

        JSONObject groupJSON = groups.getJSONObject(entity + "CustomFieldCategory");
        JSONArray fieldsJSON = groups.getJSONArray(entity + "CustomFieldWithValue");

        // fill fields from categoryModel
        this.id_entity = entity_id;
        this.id_custom_field_category = groupJSON.getInt("id");
        this.has_multiple_field = groupJSON.getInt("has_multiple_field");
        this.name = groupJSON.getString("name");
        this.category_description = groupJSON.optString("description","");
        // fill fields array
        fields = new ArrayList<>();
        for (int i=0; i<fieldsJSON.length(); i++) {
            final JSONObject currentFieldJSON = fieldsJSON.getJSONObject(i);
            final JSONObject fieldJSON = currentFieldJSON.getJSONObject(entity + "CustomField");
            // Each entry must hold both the field object and its value array, or JSONException
            // stops the whole category.
            final JSONArray valuesJSON =  currentFieldJSON.getJSONArray(entity + "CustomFieldValue");
            // create new instance of field
            this.fields.add(new DocumentTemplateField(fieldJSON, valuesJSON));
        }
    }

    public boolean isExpired() {
        for (DocumentTemplateField field: fields) {
            if (field.isExpired()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only if every field has at least one parsed value; a category with no fields also
     * returns true.
     */
    public boolean hasValidData () {
        for (final DocumentTemplateField field: fields) {
            if (!field.hasValidData()) {
                return false;
            }
        }
        return true;
    }
}
