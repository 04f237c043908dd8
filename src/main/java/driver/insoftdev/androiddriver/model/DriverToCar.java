/*
 * Links a driver to a car over a date range and carries its latest position, accuracy, bearing,
 * speed and its online, available and status flags. Position fields default to 0.0 and status
 * defaults to 1.
 */
package driver.insoftdev.androiddriver.model;

public class DriverToCar {
	
	public Integer id_driver_to_car;
	
	public Integer id_company;
	
	public Integer id_car;
	
	public Integer id_driver;
	
	public String from_date;
	
	public String to_date;
	
	public String created_at;
	
	public String updated_at;
	
	public Integer id_plot_zone;

	public Double lat = 0.0;

	public Double lng = 0.0;

	public Double accuracy = 0.0;

	public Double gps_bearing = 0.0;

	public Double speed = 0.0;

	public Float speed_alert;

	public Integer online = 0;

	public Integer available = 0;

	public Integer status = 1;
}
