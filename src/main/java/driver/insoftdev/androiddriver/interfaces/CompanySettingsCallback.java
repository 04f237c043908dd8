/*
 * Delivers a list of CompanySetting objects together with an error string once loading completes.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.CompanySetting;

import java.util.List;

/**
 * Company settings
 */
public interface CompanySettingsCallback
{
  void onComplete(List<CompanySetting> companySettings, String error);
}
