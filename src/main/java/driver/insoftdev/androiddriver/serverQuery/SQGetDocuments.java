/*
 * Fetches document records from the "document" path, filtered by query conditions, and decodes
 * each record into a CompanyDocument with Gson. Each public entry point adds its own conditions
 * with addQuery and then calls the shared getDocuments. getDocuments starts the request, parses
 * the reply into the documents list and calls the caller's callback. The path is set once in the
 * constructor, so booking, company and personal lookups differ only in their filters.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.CompanyDocument;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;

import org.json.JSONObject;

public class SQGetDocuments extends ServerQuery {

    /**
     * Filled only by the request callback; read it after finishCallback fires.
     */
    public ArrayList<CompanyDocument> documents = new ArrayList<>();

    public SQGetDocuments(Context _context) {
        super(_context, 0);

        super.setPath("document");
    }

    public void getBookingDocuments(Integer id_booking, SQResult finishCallback){
        // Booking documents are narrowed by type, booking id and public permission; all three
        // conditions are sent with "=".
        super.addQuery("document_type", "booking_document", "=");
        super.addQuery("id_booking", id_booking, "=");

        super.addQuery("Document.permission", "public", "=");

        getDocuments(finishCallback);
    }

    public void getCompanyDocuments(SQResult finishCallback){
        // Company documents are the public ones whose user_type is operator.
        super.addQuery("user_type", "operator", "=");

        super.addQuery("Document.permission", "public", "=");
        getDocuments(finishCallback);
    }

    /**
     * Personal documents are the private ones owned by the given driver id.
     */
    public void getPersonalDocuments(Integer id_driver, SQResult finishCallback) {
        try {
            super.addQuery("user_type", "driver", "=");
            super.addQuery("Document.id_user", id_driver, "=");
            super.addQuery("Document.permission", "private", "=");
        } catch (Exception e) {
            // The error is recorded without a newline, and getDocuments is still called
            // afterwards.
            errorString = Localization.capitalizedSentence(R.string.get_documents_failed) + e.getLocalizedMessage();
        }

        getDocuments(finishCallback);
    }

    private void getDocuments(SQResult finishCallback) {
        super.start(() -> {
            if (errorString.equalsIgnoreCase(SQError.NoErr)) {
                try {
                    JSONObject meta = serverResponse.getJSONObject("_meta");
                    // A zero or missing count, or a missing records key, leaves documents empty
                    // with no error. A missing _meta object throws and is reported as an
                    // unreadable reply.
                    if (meta.optInt("count", 0) > 0 && serverResponse.has("records")) {
                        Gson gson = new Gson();
                        for (int i = 0; i < serverResponse.getJSONArray("records").length(); i++) {
                            JSONObject document_json = serverResponse.getJSONArray("records").getJSONObject(i);
                            CompanyDocument document = gson.fromJson(document_json.toString(), CompanyDocument.class);
                            documents.add(document);
                        }
                    }
                } catch (Exception e) {
                    // The exception text is dropped here, so the caller sees only the localized
                    // sentence plus the prefix added below.
                    errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }
            }
            if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                errorString = Localization.capitalizedSentence(R.string.get_documents_failed) + "\n" + errorString;
            }
            // finishCallback is dereferenced without a null check and runs after both success and
            // failure.
            finishCallback.onComplete();
        });
    }
}
