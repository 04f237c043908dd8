package driver.insoftdev.androiddriver.interfaces;

/**
 * Top Up Result Block
 */
public interface TopUpCallback
{

    /**
     * Result
     */
    void onComplete(String errorCode, Double imAmount, Double imIncome);

}
