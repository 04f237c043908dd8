// Stand-in for com.github.stfalcon:chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();
    String getName();
    String getAvatar();
}
