package driver.insoftdev.androiddriver.interfaces;

/**
 * Address Return Block
 */
public interface AddressCallback
{

    /**
     * Result
     */
    void onComplete(String address, String errorCode);
}
