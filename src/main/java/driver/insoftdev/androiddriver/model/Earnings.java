/*
 * Holds per-day earnings and their total, which starts at 0.0.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Earnings {
	
	public List<Earning> earnings = new ArrayList<>();
	
	public Double total;
	
	public Earnings() {
		total = 0.0d;
	}
	
	/**
	 * A deep copy through a Gson round trip, so the copy shares no Earning objects with the
	 * original.
	 */
	public Earnings copy() {
		Gson gson = new Gson();
		String jsonStr = gson.toJson(this);
		return gson.fromJson(jsonStr, Earnings.class);
	}
}
