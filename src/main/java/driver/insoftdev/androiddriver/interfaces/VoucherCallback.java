/*
 * Delivers a Voucher object together with an error code on completion.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.Voucher;

/**
 * Result Voucher Block
 */
public interface VoucherCallback
{
    void onComplete(Voucher voucher, String errorCode);
}
