/*
 * Holds one client rating score and its feedback for a booking, tying together company, client and
 * driver ids.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientRating {
	
	/**
	 * Maps to the JSON key "id".
	 */
	@SerializedName("id")
	@Expose
	public Integer id_rating;
	
	@Expose
	public Integer id_company;
	
	@Expose
	public Integer id_client;
	
	@Expose
	public Integer id_driver;
	
	@Expose
	public Integer id_booking;
	
	@Expose
	public Integer client_rating;
	
	@Expose
	public String feed_back;
}
