/*
 * Holds one company setting, read from the JSON keys "id" and "description" into id_setting and
 * setting_description.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.SerializedName;

public class CompanySetting {
	
	@SerializedName("id")
	public Integer id_setting;
	
	@SerializedName("description")
	public String setting_description;
	
	public Integer id_value;
	
	public String value;
	
	public String text;
	
}
