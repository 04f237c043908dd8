/*
 * Delivers a list of CarType objects together with an error string.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.booking.CarType;

import java.util.ArrayList;

public interface CarTypesCallback
{
  void onComplete(ArrayList<CarType> carTypes, String error);
}
