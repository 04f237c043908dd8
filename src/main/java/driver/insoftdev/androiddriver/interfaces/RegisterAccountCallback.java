/*
 * Delivers a Driver object together with an error string on completion.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.Driver;

public interface RegisterAccountCallback
{
  void onComplete(Driver driver, String error);
}
