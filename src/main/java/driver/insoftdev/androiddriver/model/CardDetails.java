package driver.insoftdev.androiddriver.model;

/**
 * A payment card in clear (scanned, typed or decrypted from the client's stored card).
 */
public class CardDetails {
    public String card_owner;
    public String card_number;
    public String expiry_month;
    public String expiry_year;
    public String cvc;
}
