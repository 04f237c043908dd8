/*
 * Accepts broadcasts and does nothing with them; onReceive has an empty body.
 */
package driver.insoftdev.androiddriver.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JobUpdateReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
