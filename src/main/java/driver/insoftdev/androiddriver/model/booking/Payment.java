/*
 * Gson-mapped payment record for a booking that can be serialized and shallow-cloned; the fields
 * marked with Expose are the ones Gson uses when it is set to require that annotation.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.Expose;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;

import java.io.Serializable;

public class Payment
        implements Serializable, Cloneable
{
    @Expose
    public Integer id_payment;
    @Expose
    public String order_id;
    @Expose
    public String payment_status= Localization.capitalizedSentence(R.string.undefined);
    @Expose
    public String created_at;
    @Expose
    public String updated_at;

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // super.clone copies field references, so the clone shares the same String values as the
        // original.
        return super.clone();
    }
}
