/*
 * One day's job count and earnings total.
 */
package driver.insoftdev.androiddriver.model;

public class Earning {
	
	public String day;
	
	public Integer jobs_count;
	
	public Double total;
}
