/*
 * Posts a template id and an entity id to the server, then turns the reply into one
 * DocumentTemplate plus the field categories that template lists. fetchTemplates builds the JSON
 * body and the path from entity_type, and start runs the lambda once the response is in. The
 * lambda fills the public template and fieldCategories fields, adds a localized prefix to any
 * error, and only then calls the caller's callback. Callers should read those fields and
 * errorString only after onComplete fires.
 */
package driver.insoftdev.androiddriver.serverQuery;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplate;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldCategory;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SQGetDocumentTemplateValues  extends ServerQuery {

    /**
     * Stays null unless parsing got as far as the template object.
     */
    public DocumentTemplate template = null;

    /**
     * Not cleared before a fetch, so a second fetch on the same instance appends to the earlier
     * list.
     */
    public List<DocumentTemplateFieldCategory> fieldCategories = new ArrayList<>();

    public SQGetDocumentTemplateValues() {
        super(1);
    }

    public void fetchTemplates(final String entity_type,
                               final Integer entity_id,
                               final Integer template_id, final SQResult cb) {

        JSONObject body = new JSONObject();
        try {
            body.put("id_template", template_id);
            // The key is built from entity_type, so entity_type "booking" with ids 7 and 12 gives
            // {"id_template": 7, "id_booking": 12}.
            body.put("id_" + entity_type, entity_id);
        } catch (Exception e) {}

        // The same entity_type also picks the server path, e.g. "booking_template_field/details".
        setPath(entity_type + "_template_field/details");

        setPostJson(body);

        start(() -> {
            if (errorString.equals(SQError.NoErr)) {
                try {
                    // The reply keys use the capitalized entity name: "booking" or "BOOKING" both
                    // become "Booking", giving "BookingTemplate" and "BookingTemplateField". An
                    // empty entity_type makes substring throw, which the catch turns into
                    // errorString.
                    String entity_type_capitalized = entity_type.substring(0, 1).toUpperCase() + entity_type.substring(1).toLowerCase();
                    String entity_type_lower = entity_type.toLowerCase();
                    JSONObject root = serverResponse.getJSONObject("records");
                    template = new DocumentTemplate(root.getJSONObject(entity_type_capitalized + "Template"));

                    JSONObject json_category_fields = root.getJSONObject(entity_type_capitalized + "TemplateField");

                    Iterator<String> iter = json_category_fields.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // Only categories whose key, parsed as an integer, is in
                        // template.fields_ids are kept. A non-numeric key throws
                        // NumberFormatException and ends the loop through the catch, while
                        // categories already added stay.
                        if (template.fields_ids.contains(Integer.valueOf(key))) {
                            fieldCategories.add(new DocumentTemplateFieldCategory(json_category_fields.getJSONObject(key), entity_type, entity_id));
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure replaces errorString, so the prefix below is applied to it
                    // as well.
                    errorString = e.getLocalizedMessage();
                }
            }
            if (!errorString.equals(SQError.NoErr)) {
                errorString = Localization.capitalizedSentence(R.string.get_templates_failed) + "\n" + errorString;
            }
            // cb may be null; the fields are still filled, but no one is notified.
            if (cb != null) {
                cb.onComplete();
            }
        });
    }
}
