/*
 * Holds a contractor's registration number, name, contact details and notes, linked to a company;
 * id maps to the JSON key "id".
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contractor {
	
	@SerializedName("id")
	@Expose
	public Integer id_contractor;
	
	@Expose 
	public String company_no;

	@Expose 
	public String name;

	@Expose 
	public String details;

	@Expose 
	public String address;
	
	@Expose 
	public String email;
	
	@Expose 
	public String observations;

	@Expose
	public Integer id_company;
}
