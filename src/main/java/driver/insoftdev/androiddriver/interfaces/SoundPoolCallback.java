package driver.insoftdev.androiddriver.interfaces;

import android.media.SoundPool;

/**
 * Sounds Memory Block
 */
public interface SoundPoolCallback
{

    /**
     * Result SoundPool
     */
    void onComplete(SoundPool pool, int soundId);

}
