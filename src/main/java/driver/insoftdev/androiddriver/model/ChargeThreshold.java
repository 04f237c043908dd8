/*
 * One charge tier: a threshold, its charge, a per-total or per-unit type, and optional weekday and
 * time limits.
 */
package driver.insoftdev.androiddriver.model;

import java.io.Serializable;

public class ChargeThreshold implements Serializable {
	public static final String TypePerTotal = "per total";
	public static final String TypePerUnit  = "per unit";

	public Double threshold;
	public Double charge;

	public String type;
	public String week_days;
	public String time_start;
	public String time_stop;
}
