/*
 * Delivers a list of PlotZone objects together with an error string.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.PlotZone;

import java.util.List;

public interface PlotZonesCallback
{
    void onComplete(List<PlotZone> zones, String error);
}
