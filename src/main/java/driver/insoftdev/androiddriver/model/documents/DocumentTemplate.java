/*
 * Builds a document template record from a server JSON object: ids, name, optional description and
 * the list of custom field ids it groups. The @SerializedName names apply only when Gson maps the
 * class, since the constructor reads every key by hand.
 */
package driver.insoftdev.androiddriver.model.documents;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// from template and values -> concrete document
public class DocumentTemplate {
    @SerializedName("id")
    public Integer id_template;
    public Integer id_company;
    public Integer is_data_migrated;
    public String name;

    @SerializedName("description")
    public String template_description;

 // the list of ids of the group's custom fields
    public List<Integer> fields_ids;

    /**
     * Entity names; DocumentTemplateFieldCategory capitalizes such a lowercase name, so "car"
     * becomes "Car" for its key prefixes.
     */
    public final static String Car = "car";
    public final static String Driver = "driver";

    public DocumentTemplate(JSONObject json) throws JSONException {
        this.id_template = json.getInt("id");
        this.id_company = json.getInt("id_company");
        this.is_data_migrated = json.getInt("is_data_migrated");
        this.name = json.getString("name");
        this.template_description = json.optString("description", "");
        // The "fields" entry is read through getString and parsed by Gson, so text such as "[4,9]"
        // yields the list [4, 9].
        this.fields_ids = new Gson().fromJson(json.getString("fields"),new TypeToken<List<Integer>>(){}.getType());

    }
}
