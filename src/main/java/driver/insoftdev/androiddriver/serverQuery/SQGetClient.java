/*
 * Requests one client by id from the client/{id} path. getClient hands the base start a handler
 * that reads the records array of the response and turns any exception there into the
 * understand-response text. The handler then prefixes any error with the
 * R.string.get_invoices_failed text and calls the caller back.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Client;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

public class SQGetClient extends ServerQuery
{
    public Client client;


    public SQGetClient(Context context)
    {
        super(context, 0);
    }


    public void getClient(int clientId, SQResult finishCallback)
    {

        // The id is appended as decimal text, so a clientId of 42 gives the path client/42.
        this.setPath("client/" + clientId);

        super.start(()->
        {

            try
            {
                // optJSONArray returns null instead of throwing when records is absent, so the
                // catch is reached only if reading the response itself throws.
                this.serverResponse.optJSONArray("records");

            }
            catch (Exception eqe)
            {
                errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
            }

            if (!errorString.equalsIgnoreCase(SQError.NoErr))
            {
                errorString = Localization.capitalizedSentence(R.string.get_invoices_failed) + "\n" + errorString;
            }

            finishCallback.onComplete();
        });

    }
}
