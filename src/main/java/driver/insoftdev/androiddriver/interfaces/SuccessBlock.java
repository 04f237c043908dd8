/*
 * Reports a primitive success flag, never null, together with an error code string.
 */
package driver.insoftdev.androiddriver.interfaces;

/**
 * Complete result block
 */
public interface SuccessBlock
{

    void onComplete(boolean isSuccess, String errorCode);
}
