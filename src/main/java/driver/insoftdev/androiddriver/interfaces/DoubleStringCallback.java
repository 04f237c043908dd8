package driver.insoftdev.androiddriver.interfaces;

/**
 * Default string pair return block
 */
public interface DoubleStringCallback
{
  /**
   * Result string value and error
   */
  void onComplete(String v, String error);
}
