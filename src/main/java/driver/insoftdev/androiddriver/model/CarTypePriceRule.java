/*
 * Links a price rule to a company, client and car type; type names the audience as All,
 * Unregistered or Registered.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarTypePriceRule implements Serializable {
	public final static String All = "all";
	public final static String Unregistered = "unregistered";
	public final static String Registered = "registered";

	/**
	 * Package-private but exposed to Gson under JSON key "id".
	 */
	@Expose
    @SerializedName("id")
	Integer id_car_type_price_rule;
	
	@Expose 
	public Integer id_company;
	
	@Expose 
	public Integer id_client;
	
	@Expose 
	public Integer id_car_type;

	@Expose
	public Integer id_price_rule;
	
	@Expose
	public String type;
}
