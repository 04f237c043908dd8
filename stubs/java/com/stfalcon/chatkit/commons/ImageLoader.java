// Stand-in for com.github.stfalcon:chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
