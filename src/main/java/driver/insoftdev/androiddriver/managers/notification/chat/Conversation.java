/*
 * Chat thread for one booking and receiver; its message list starts empty.
 */
package driver.insoftdev.androiddriver.managers.notification.chat;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    public Integer id_booking;
    public Integer id_receiver;
    public List<Message> messages = new ArrayList<>();
}
