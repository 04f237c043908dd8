/*
 * One chat message: its booking, sender id and type, text and timestamp string.
 */
package driver.insoftdev.androiddriver.managers.notification.chat;

public class Message {
    public Integer id_booking;
    public Integer id_user;
    public String user_type;
    public String message;
    public String timestamp;
}
