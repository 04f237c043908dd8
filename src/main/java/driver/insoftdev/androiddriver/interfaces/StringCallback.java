package driver.insoftdev.androiddriver.interfaces;

/**
 * Default String Return Block
 */
public interface StringCallback
{

    /**
     * Result string value
     */
    void onComplete(String s);

}
