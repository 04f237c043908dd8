/*
 * Delivers a list of DriverToCar links together with an error string.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.DriverToCar;

import java.util.List;

public interface DriverToCarsCallback
{
  void onComplete(List<DriverToCar> driverToCarList, String error);
}
