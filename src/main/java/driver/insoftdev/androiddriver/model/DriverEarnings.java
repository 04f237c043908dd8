/*
 * Holds a driver's summed booking count, journey total, distance and earnings, all as strings.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;

public class DriverEarnings {
	
	@Expose 
	public Integer id_driver;
	
	@Expose 
	public String number_of_bookings;
	
	@Expose 
	public String total_jounery_sum;
	
	@Expose 
	public String distance_sum;
	
	@Expose 
	public String driver_earnings_sum;
}
