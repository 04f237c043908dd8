package driver.insoftdev.androiddriver.interfaces;

import java.util.ArrayList;

/**
 * Array Return Block
 */
public interface PlacesCallback
{

    /**
     * Result array of objects
     */
    void onComplete(ArrayList places, String errorCode);
}
