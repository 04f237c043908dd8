/*
 * Pairs an autocomplete source value with the label shown for it.
 */
package driver.insoftdev.androiddriver.managers.appSettings;

public class AutocompleteAliasSet
{
	public String alias;
	public String value;
}
