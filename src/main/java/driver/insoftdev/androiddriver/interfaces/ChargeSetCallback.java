/*
 * Delivers a ChargeRuleSet together with an error string on completion.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.ChargeRuleSet;

public interface ChargeSetCallback
{
  void onComplete(ChargeRuleSet chargeRuleSet, String error);
}
