/*
 * Receives a call state integer; CustomTelephonyCallback forwards its events here.
 */
package driver.insoftdev.androiddriver.managers.calling;

interface CallBack
{
    void callStateChanged(int state);
}
