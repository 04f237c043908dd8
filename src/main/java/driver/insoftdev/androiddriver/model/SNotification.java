/*
 * Serializable notification payload for Gson. to is typed Object, so it can hold whatever JSON
 * value arrives, and the id key maps to id_object.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class SNotification implements Serializable {
    @Expose
    public Object to;
    @Expose
    public String template_type, template_name;
    @Expose
    @SerializedName("id")
    public Integer id_object;
    @Expose
    public JSONObject req_params;
}
