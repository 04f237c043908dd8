/*
 * Delivers a RouteCheckpoint object together with an error string on completion.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;

/**
 * RouteCheckpoint callback block
 */
public interface RouteCheckpointCallback
{
  void onComplete(RouteCheckpoint routeCheckpoint, String error);
}
