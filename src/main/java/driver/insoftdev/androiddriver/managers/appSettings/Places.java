/*
 * String identifiers for place sources: named external services first, then three custom source
 * kinds.
 */
package driver.insoftdev.androiddriver.managers.appSettings;

public class Places
{
	public static final String
		GetAddress = "getAddress",
		OpenStreet = "openstreet",
		Google = "google",
		Here = "here",
		TomTom = "tomTom",
		GeoApify = "geoapify",
		GoogleTest = "googleTest",

		CustomLocal = "custom",
		CustomAirport = "customAirport",
		CustomAll = "all"
	;
}
