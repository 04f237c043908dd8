/*
 * Chat message model for the ChatKit list, holding sender, text and timestamp as given. Each
 * object gets a fresh random UUID as its id, so two messages with equal content still have
 * distinct ids, and the same message rebuilt later gets a new one.
 */
package driver.insoftdev.androiddriver.userInterface.chat;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;
import java.util.UUID;

public class ChatMessage implements IMessage {
    private final String id = UUID.randomUUID().toString();
    private final ChatUser user;
    private final String text;
    private final Date createdAt;

    public ChatMessage(ChatUser user, String text, Date createdAt) {
        this.user = user;
        this.text = text;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }
}
