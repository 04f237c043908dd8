/*
 * Holds a driver's profile, rates, status, assigned car and top-up history as Gson-exposed fields.
 * Most text fields default to empty strings and number-like ones default to "0". getPicturePath
 * turns picture into a usable URL: an empty picture gives null, values that start like a URL are
 * kept, and bare names get the documents URL prefixed when path_server is null or SmartCar.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.booking.CarType;
import driver.insoftdev.androiddriver.model.notenums.CSDocumentServer;

import java.util.List;

public class Driver implements Cloneable {

	/**
	 * Values for status, which starts as StatusInactive.
	 */
	public final static Integer StatusInactive 	= 0;
	public final static Integer StatusActive	= 1;
	public final static Integer StatusPending	= 2;

	@Expose 
	@SerializedName("id")
	public Integer id_driver;
	
	@Expose 
	public Integer id_user_type = 5;
	
	@Expose 
	public Integer id_company;
	
	@Expose 
	public Integer id_driver_template;

	@Expose 
	public Integer id_contractor;
	
	@Expose 
	public String email = "";

	@Expose 
	public String password;
	
	@Expose 
	public String first_name = "";
	
	@Expose 
	public String last_name = "";
	
	@Expose 
	public String date_of_birth = "";
	
	@Expose 
	public String created_at = "";
	
	@Expose 
	public String full_address = "";
	
	@Expose 
	public String nationality = "";
	
	@Expose
	public String mobile_number = "";
	
	@Expose 
	public String picture = "";

	@Expose
	public String path_server;
	
	/**
	 * Money and count fields are kept as strings and must be parsed before any arithmetic.
	 */
	@Expose
	public String booking_percent_rate = "0";
	
	@Expose
	public String booking_flat_rate = "0";
	
	@Expose
	public String extra_charge = "0";
	
	@Expose
	public String tag = "";
	
	@Expose
	public String working_shift = "";
	
	@Expose
	public String postcode = "";
	
	@Expose
	public String jobs_done = "0";
	
	@Expose
	public String monthly_flat_rate = "0";
	
	@Expose 
	public String accuracy = "0";
	
	@Expose 
	public String updated_at = "";
	
	@Expose 
	public String campagn_participant = "0";
	
	@Expose 
	public String campagn_shift = "";
	
	@Expose 
	public String debt = "0";

	@Expose 
	public Car car;

	@Expose
	public DriverToCar driverToCar;

	@Expose
	public CarType carType;

	@Expose
	public String contract_type = "";

	@Expose
	public Integer status = Driver.StatusInactive;

	@Expose
	public Double balance;

	@Expose
	public List<TopupEntry> topupHistory;

	@Expose
	public String it_expires_at; // ITV = ITV expires at

	/*
	 * Constructor
	 */

	public Driver() {
		
	}

	
	/**
	 * Object.clone copies fields one by one, so the copy shares car, driverToCar, carType and
	 * topupHistory with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getPicturePath() {
		if (picture == null || picture.equals(""))
			return null;

		if (picture.length() > 5){
			// Only the first five characters are lowercased and checked, so a name of five
			// characters or fewer never counts as a full URL.
			String str = picture.substring(0, 5).toLowerCase();
			if (str.contains("http") || str.contains("https") || str.contains("www")){
				// picture is complete path
				return picture;
			}
		}

		// if picture is only file name, prepend the documents URL
		if (path_server == null || path_server.equals(CSDocumentServer.SmartCar)){
			// For example, "face.png" with a null path_server becomes documentsURL() directly
			// followed by "face.png".
			return AppSettings.documentsURL() + picture;
		}

		// Pictures on any other server are returned as stored.
		return picture;
	}
}
