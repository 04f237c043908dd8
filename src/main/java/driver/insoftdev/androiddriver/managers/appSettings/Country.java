/*
 * Two-letter and three-letter code fields for a country.
 */
package driver.insoftdev.androiddriver.managers.appSettings;

public class Country
{
	public String alpha2;
	public String alpha3;
}
