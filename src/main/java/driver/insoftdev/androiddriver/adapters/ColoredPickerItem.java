/*
 * Data for one picker row; subtitle and color may be null.
 */
package driver.insoftdev.androiddriver.adapters;

public class ColoredPickerItem {
    public String title;
    public String subtitle;
    public String color;
}
