package driver.insoftdev.androiddriver.interfaces;

/**
 * Object Block
 */
public interface ObjectCallback
{
  /**
   * Result object
   */
  void onComplete(Object object, String errorCode);
}
