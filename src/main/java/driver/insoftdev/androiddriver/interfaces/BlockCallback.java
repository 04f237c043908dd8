/*
 * Receives a StringCallback through which the implementer can hand back a string.
 */
package driver.insoftdev.androiddriver.interfaces;

public interface BlockCallback
{
    void onComplete(StringCallback tokenBlock) ;
}
