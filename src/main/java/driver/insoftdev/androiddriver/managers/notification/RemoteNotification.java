/*
 * Carries a notification's receivers, title and message, along with login credentials, a data
 * string, a booking id and a name.
 */
package driver.insoftdev.androiddriver.managers.notification;

import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;

import java.util.List;

public class RemoteNotification {

    public List<Participant> receivers;
    public String title;
    public String message;
    public LoginCredentials credentials;
    public String data;
    public Integer id_booking;
    public String name;

}
