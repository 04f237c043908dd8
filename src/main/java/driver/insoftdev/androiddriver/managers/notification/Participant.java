/*
 * A notification receiver: a user id plus a type, with Gson mapping the id to the JSON key "id".
 */
package driver.insoftdev.androiddriver.managers.notification;

import com.google.gson.annotations.SerializedName;

public class Participant {

    @SerializedName("id")
    public Integer id_user;
    public String type;

    public Participant(Integer id_user, String type) {
        this.id_user = id_user;
        this.type = type;
    }

}
