package driver.insoftdev.androiddriver.interfaces;

import java.util.ArrayList;

/**
 * Array Return Block
 */
public interface ArrayCallback
{

    /**
     * Result array of objects
     */
    void onComplete(ArrayList objects, String errorCode);
}
