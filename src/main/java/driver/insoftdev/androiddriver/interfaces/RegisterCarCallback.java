/*
 * Delivers a Car, its DriverToCar link and an error string in one call.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.Car;
import driver.insoftdev.androiddriver.model.DriverToCar;

public interface RegisterCarCallback
{
  void onComplete(Car car, DriverToCar driverToCar, String error);
}
