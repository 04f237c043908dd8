/*
 * Holds driver and service ratings, both as strings, with feedback and creation time for one
 * booking.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DriverRating implements Serializable {
	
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
	public String driver_rating;
	
	@Expose
	public String service_rating;
	
	@Expose
	public String feed_back;
	
	@Expose
	public String created_at;
}
