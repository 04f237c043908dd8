/*
 * Delivers a CardDetails object together with an error string on completion.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.CardDetails;

/**
 * Card details block
 */
public interface CardDetailsCallback
{
  void onComplete(CardDetails object, String err);
}
