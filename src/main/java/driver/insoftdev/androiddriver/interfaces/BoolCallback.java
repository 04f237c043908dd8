/*
 * Delivers a single Boolean result, which as a boxed type may be null.
 */
package driver.insoftdev.androiddriver.interfaces;

public interface BoolCallback
{
    void onComplete(Boolean bool);
}
