/*
 * Int codes for metric (1) and imperial (2) units; 0 matches neither.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSUnitSystem {
    public static final int Metric = 1;      // km/grams
    public static final int Imperial = 2;    // miles/pounds
}
