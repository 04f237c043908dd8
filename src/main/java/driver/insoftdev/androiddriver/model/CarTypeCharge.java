/*
 * Holds a car type's charge settings as Gson-exposed fields. Every amount defaults to 0.0 and
 * every type field defaults to ChargeValue. ChargeValue and ChargePercent are the two named values
 * for charge_type, extra_card_payment_type and administration_fee_type.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarTypeCharge implements Serializable {
	public static final String ChargeValue		= "value";
	public static final String ChargePercent 	= "percent";
	
	/**
	 * Read from and written to JSON under the key "id", not under the field name.
	 */
	@Expose
	@SerializedName("id")
	public Integer id_car_type_charge;
	
	@Expose
	public Double car_charge = 0.0d;
	
	@Expose
	public Double vat = 0.0d;
	
	@Expose
	public Double baby_seat = 0.0d;
	
	@Expose
	public Double stop_on_the_way = 0.0d;

	@Expose
	public Double duration_charge = 0.0d;

	@Expose
	public Double extra_waiting_time = 0.0d;

	@Expose
	public Double uncharged_extra_waiting_time = 0.0d;
	
	@Expose
	public String charge_type = CarTypeCharge.ChargeValue;
	
	@Expose
	public Double extra_card_payment = 0.0d;
	
	@Expose
	public String extra_card_payment_type = CarTypeCharge.ChargeValue;

	@Expose
	public Double administration_fee = 0.0d;

	@Expose
	public String administration_fee_type = CarTypeCharge.ChargeValue;

	@Expose
	public Double discount = 0.0d;

	@Expose
	public Integer id_price_rule;
}
