/*
 * Delivers a list of DocumentTemplate objects together with an error string.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.documents.DocumentTemplate;

import java.util.List;

public interface DocumentTemplatesCallback
{
  void onComplete(List<DocumentTemplate> templates, String error);
}
