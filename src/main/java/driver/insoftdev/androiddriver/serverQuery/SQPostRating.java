/*
 * Submits a client rating. The ClientRating is serialized with Gson, wrapped under a
 * "ClientRating" key and posted to client_rating. Nothing from the reply is parsed: the completion
 * callback only puts the localized rating-failed sentence in front of any error and then calls the
 * optional caller callback.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.ClientRating;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQPostRating extends ServerQuery {

	public SQPostRating(Context p_contextParam)
	{
		super(p_contextParam, 1);
	}

	public void submitRating(final ClientRating p_rating, final SQResult p_resultCallback)
	{
		try {
			this.setPath("client_rating");

			JSONObject postJsonParam = new JSONObject(new Gson().toJson(p_rating));
			JSONObject postJson = new JSONObject();
			//wrap the rating under the "ClientRating" key
			postJson.put("ClientRating", postJsonParam);
			this.setPostJson(postJson);	} catch (Exception exc)
		{

		}

		// start runs even when building the body threw, because that catch sets no error.
		super.start(() -> {

			if (!errorString.equalsIgnoreCase(SQError.NoErr))
				errorString = Localization.capitalizedSentence(R.string.rating_request_failed) + "\n" + errorString;

			if (p_resultCallback != null)
				p_resultCallback.onComplete();

		});
	}
}
