/*
 * Adapts API level 31+ TelephonyCallback call-state events to the CallBack interface by forwarding
 * each new state unchanged.
 */
package driver.insoftdev.androiddriver.managers.calling;

import android.telephony.TelephonyCallback;

class CustomTelephonyCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener
{

    private CallBack mCallBack;

    public CustomTelephonyCallback(CallBack switchBarCallBack)
    {
        mCallBack = switchBarCallBack;
    }

    @Override
    public void onCallStateChanged(int state)
    {
        mCallBack.callStateChanged(state);
    }

}
