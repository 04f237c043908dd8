/*
 * Plain data holder for a socket message's text, name, parameters and source.
 */
package driver.insoftdev.androiddriver.managers.notification;

public class SocketNotification {

    public String message;
    public String name;
    public String params;
    public String source;


}
