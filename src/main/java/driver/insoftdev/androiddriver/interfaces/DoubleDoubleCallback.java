package driver.insoftdev.androiddriver.interfaces;

/**
 * Default double return block
 */
public interface DoubleDoubleCallback
{
  /**
   * Result double values
   */
  void onComplete(Double v1, Double v2);
}
