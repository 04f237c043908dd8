/*
 * Looks up the credit card stored for a client by filtering card_details on the client id, and
 * keeps one parsed record in card. The handler walks the records in order and stops at the first
 * whose active flag is 1. With no active record, card ends up as the last record that parsed. An
 * empty or missing records array is reported as no card attached, and any error gets the
 * credit-card-failed prefix before the caller's callback, which must not be null, runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.SCCardDetails;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONArray;

public class SQGetCardDetails extends ServerQuery
{
    public SCCardDetails card;

    public SQGetCardDetails(Context context)
    {
        super(context, 0);
    }

    public void Start(Integer clientId, SQResult finishCallback)
    {

        super.setPath("card_details");
        super.addQuery("CardDetails.id_client", clientId, "=");


        super.start(()->
        {
            if (errorString.equalsIgnoreCase(SQError.NoErr))
            {
                JSONArray data = serverResponse.optJSONArray("records");
                if (data != null && data.length() > 0)
                {
                    for (int i = 0; i < data.length(); i++)
                    {
                        try
                        {
                            // A record that fails to parse is skipped and card keeps its previous
                            // value. For records with active values 0, 1, 0 the loop stops at the
                            // second; for 0, 0, card holds the second.
                            card = new Gson().fromJson(data.getJSONObject(i).toString(), SCCardDetails.class);
                            if (card != null && card.active != null && card.active == 1)
                                break;
                        }
                        catch (Exception ex)
                        {

                        }

                    }
                }
                else
                    errorString = Localization.capitalizedSentence(R.string.no_credit_card_attached_to_client_account);

            }

            if (!errorString.equalsIgnoreCase(SQError.NoErr))
                errorString = Localization.capitalizedSentence(R.string.get_credit_card_failed) + "\n" + errorString;

            finishCallback.onComplete();
        });

    }
}
