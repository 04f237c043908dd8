/*
 * Holds a driver's rating list with its count and mean score; setDriverRatings fills all three
 * from one list.
 */
package driver.insoftdev.androiddriver.managers.account;

import driver.insoftdev.androiddriver.model.DriverRating;

import java.util.ArrayList;
import java.util.List;

public class RatingContainer
{
	public Integer count = 0;
	public Double average = 0.;
	public List<DriverRating> ratings = null;

	public interface Callback
	{
		void onComplete(RatingContainer ratings, String errorString);
	}

	/**
	 * A null list leaves ratings empty and keeps count and average unchanged. Each driver_rating
	 * must parse as a float. For example, "4" and "5" give count 2 and average 4.5.
	 */
	public void setDriverRatings(ArrayList<DriverRating> rateList)
	{
		ratings = new ArrayList<>();

		if(rateList != null)
		{
			ratings = rateList;

			count = rateList.size();

			if (rateList.size() > 0)
			{
				float total = 0.0f;

				for (DriverRating rating : rateList)
				{
					total += Float.parseFloat(rating.driver_rating);
				}

				average = (double)(total / rateList.size());
			}
			else
			{
				average = 0.0;
			}
		}
	}
}
