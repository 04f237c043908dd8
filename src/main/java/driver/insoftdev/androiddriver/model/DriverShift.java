/*
 * Records one working shift for a user: its working type, its start and end times as strings, and
 * the coordinates where it started and ended. id maps to the JSON key "id".
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DriverShift {
	
	@SerializedName("id")
	@Expose
	public Integer id_shift;
	
	@Expose
	public String user_type;
	
	@Expose
	public Integer id_user;
	
	@Expose
	public String working_type;
	
	@Expose
	public String starting_time;
	
	@Expose
	public String ending_time;
	
	@Expose
	public Double starting_lat;
	
	@Expose
	public Double starting_lng;
	
	@Expose
	public Double ending_lat;
	
	@Expose
	public Double ending_lng;
}
