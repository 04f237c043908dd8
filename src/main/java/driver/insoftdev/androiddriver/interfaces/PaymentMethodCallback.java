package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.managers.PaymentMethod;

/**
 * Payment Methods Block
 */
public interface PaymentMethodCallback
{
  /**
   * Result paymentMethod
   */
  void onComplete(PaymentMethod paymentMethod, String errorCode);
}
