/*
 * Picks the configured autocomplete sources for one address field. The choice goes by shuttle
 * flag, journey type, flight direction and checkpoint mode. Each source value gets its alias from
 * the aliases JSON, falling back to the value itself.
 */
package driver.insoftdev.androiddriver.managers.appSettings;

import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.model.notenums.CSFlightType;
import driver.insoftdev.androiddriver.model.notenums.CSJourneyType;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewAutocompleteConfig
{
	public Integer enabled = 0;
	public JSONObject aliases = new JSONObject();
	public Journey booking = new Journey();
	public Journey shuttle = new Journey();

	/**
	 * Looks the address up as a key in the aliases object.
	 */
	public String getAlias(String address)
	{
		if (aliases != null)
		{
			return CustomGson.optString(aliases,address);
		}

		return null;
	}

	/**
	 * Returns only the first matching source, or null when there are none.
	 */
	public AutocompleteAliasSet getAutocompleteSource(String mode, boolean isShuttle, String journeyType, String flightType)
	{
		List<AutocompleteAliasSet> ret = getAutocompleteSources(mode,isShuttle,journeyType,flightType);

		if (ret != null && ret.size() > 0)
		{
			return ret.get(0);
		}

		return null;
	}

	/**
	 * Returns null when the feature is disabled or the selected list is empty, never an empty
	 * list. journeyType and mode must be non-null because equals is called on them.
	 */
	public List<AutocompleteAliasSet> getAutocompleteSources(String mode, boolean isShuttle, String journeyType, String flightType)
	{
		if (this.enabled == 0) return null;

		Journey journey;

		if (isShuttle)
		{
			journey = this.shuttle;
		}
		else
		{
			journey = this.booking;
		}

		Points points;

		if (journeyType.equals(CSJourneyType.Asap))
		{
			points = journey.asap;
		}
		else if (journeyType.equals(CSJourneyType.Airport))
		{
			// An airport journey uses to_airport only for departures; a null or other flight type
			// falls to from_airport.
			if (flightType != null && flightType.equals(CSFlightType.Departure))
			{
				points = journey.to_airport;
			}
			else
			{
				points = journey.from_airport;
			}
		}
		else
		{
			points = journey.prebook;
		}

		List<String> aList;

		if (mode.equals(RouteCheckpoint.TypeVia))
		{
			aList = points.via;
		}
		else if (mode.equals(RouteCheckpoint.TypeDropoff))
		{
			aList = points.dropoff;
		}
		else
		{
			// Any mode other than via or dropoff, including an unknown one, uses the pickup list.
			aList = points.pickup;
		}

		if (aList.size() > 0)
		{
			List<AutocompleteAliasSet> ret = new ArrayList<>();
			for (String value : aList)
			{
				AutocompleteAliasSet set = new AutocompleteAliasSet();
				set.value = value;
				set.alias = getAlias(value);

				// Values with no alias entry show as themselves.
				if (set.alias == null) set.alias = value;

				ret.add(set);
			}

			return ret;
		}

		return null;
	}

	public class Points
	{
		public List<String> pickup = new ArrayList<>();
		public List<String> via = new ArrayList<>();
		public List<String> dropoff = new ArrayList<>();
	}

	public class Journey
	{
		public Points asap = new Points();
		public Points prebook = new Points();
		public Points recurent = new Points();
		public Points from_airport = new Points();
		public Points to_airport = new Points();
	}
}
