package driver.insoftdev.androiddriver.managers;

/**
 * A payment method of the company, as read from the server's "paymentMethods" node.
 */
public class PaymentMethod {
    public String name;
    public String friendlyName;
    public String type;
    public boolean enabled;
    public String icon;
    public String paymentDescription;
    public String discount_type;
    public double discount_value;
}
