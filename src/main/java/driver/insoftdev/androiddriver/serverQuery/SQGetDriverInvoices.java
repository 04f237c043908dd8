/*
 * Fetches the newest invoices of a driver and exposes each one as a CompanyDocument. Start
 * installs a finishCallback that decodes the records, then sets the invoice path, filters by
 * invoice type and driver id, adds ordering and paging parameters, and starts the request. The
 * callback fills documents and then always calls the caller's callback, whether the request
 * succeeded or failed.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.CompanyDocument;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.notenums.CSDocumentServer;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;

import org.json.JSONObject;

public class SQGetDriverInvoices extends ServerQuery {

    /**
     * Appended to by each reply and never cleared here.
     */
    public ArrayList<CompanyDocument> documents = new ArrayList<>();

    public SQGetDriverInvoices(Context _context) {
        super(_context, 0);
    }

    public void Start(Driver driver, SQResult finishCallbackRef) {
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {

                // A server error gets the invoice-failure prefix, and parsing is skipped.
                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.get_invoices_failed) + "\n" + errorString;
                } else {
                    try {
                        // A count of zero leaves documents empty with no error.
                        if (serverResponse.getJSONObject("_meta").getInt("count") > 0) {

                            Gson gson = new Gson();

                            // The loop bound is the _meta count, not the records length. If
                            // records has fewer entries, getJSONObject throws, the reply is
                            // reported as unreadable, and invoices already added stay in
                            // documents.
                            for (int i = 0; i < serverResponse.getJSONObject("_meta").getInt("count"); i++) {
                                JSONObject invoice = serverResponse.getJSONArray("records").getJSONObject(i);
                                CompanyDocument doc = gson.fromJson(invoice.toString(), CompanyDocument.class);
                                // The file, path_server and invoice_nr values override whatever
                                // Gson mapped, with defaults: an empty path, the SmartCar server
                                // constant, and e.g. "Unknown 3" for the fourth record when it has
                                // no invoice number.
                                doc.path = invoice.optString("file", "");
                                doc.path_server = invoice.optString("path_server", CSDocumentServer.SmartCar);
                                doc.name = invoice.optString("invoice_nr", "Unknown " + i);
                                documents.add(doc);
                            }
                        }
                    } catch (Exception e) {
                        // This path builds the full message itself, since the prefix step above
                        // runs only for server errors.
                        errorString = Localization.capitalizedSentence(R.string.get_invoices_failed) + "\n" + Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    }
                }

                finishCallbackRef.onComplete();
            }
        };

        try {
            super.setPath("invoice");

            super.addQuery("Invoice.type", "driver", "=");

            // driver is dereferenced here, so a null driver is caught and reported as a setup
            // error.
            super.addQuery("Invoice.id_pk", driver.id_driver, "=");

        } catch (Exception e) {
            errorString = Localization.capitalizedSentence(R.string.get_invoices_failed) + "\n" + e.getLocalizedMessage();
        }

        // These parameters are added outside the try, so they are set even after a setup error.
        // The request asks for at most 50 invoices from page 1, newest first.
        super.addURLParam("order", "(Invoice.created_at DESC)");
        super.addURLParam("limit", "50");
        super.addURLParam("page", "1");

        if (errorString.equals(SQError.NoErr))
            super.start();
        else
            finishCallbackRef.onComplete();
    }

}
