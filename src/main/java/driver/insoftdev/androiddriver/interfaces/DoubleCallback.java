package driver.insoftdev.androiddriver.interfaces;

/**
 * Default double return block
 */
public interface DoubleCallback
{

  /**
   * Result double value
   */
  void onComplete(Double value);
}
