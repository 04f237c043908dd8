/*
 * Delivers a single Integer result, which as a boxed type may be null.
 */
package driver.insoftdev.androiddriver.interfaces;

public interface IntegerCallback
{
  void onComplete(Integer value);
}
