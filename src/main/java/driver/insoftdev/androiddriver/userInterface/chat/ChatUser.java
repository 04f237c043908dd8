/*
 * Chat participant model for ChatKit, exposing id, name and avatar through IUser; type is a public
 * field outside that interface. The three-argument constructor sets no avatar, so getAvatar
 * returns null.
 */
package driver.insoftdev.androiddriver.userInterface.chat;

import com.stfalcon.chatkit.commons.models.IUser;

// A chat participant; type is a CSUserType value
public class ChatUser implements IUser {
    private final String id;
    public final String type;
    private final String name;
    private final String avatar;

    public ChatUser(String id, String type, String name) {
        this(id, type, name, null);
    }

    public ChatUser(String id, String type, String name, String avatar) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
