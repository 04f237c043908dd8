/*
 * Holds a sid string and a number string, with no behaviour.
 */
package driver.insoftdev.androiddriver.model;

public class MaskedNumber {
    public String sid, number;
}
