/*
 * Delivers a single CustomCharge object, with no separate error argument.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.CustomCharge;

public interface CustomChargeCallback
{
  void onComplete(CustomCharge customCharge);
}
