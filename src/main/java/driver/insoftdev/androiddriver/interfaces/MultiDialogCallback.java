/*
 * Delivers a name together with the raw list of selected items.
 */
package driver.insoftdev.androiddriver.interfaces;

import java.util.List;

public interface MultiDialogCallback
{
  void onComplete(String name, List selected);
}
