/*
 * Describes an extra charge with a value and an optional VAT percentage.
 */
package driver.insoftdev.androiddriver.model;

public class CustomCharge {

    public String name;
    public String label;
    public String type;
    public Double value;
    public Integer driverEditable;
    public Double vat; //percent
    public Integer enabled;
    /**
     * Returns the VAT amount, not the rate: value 50 with vat 20 gives 10.0, and a null vat gives
     * 0.
     */
    public double vatValue() {
        if (vat == null) {
            return 0;
        } else {
            return value * (vat / 100.0f);
        }
    }
}
