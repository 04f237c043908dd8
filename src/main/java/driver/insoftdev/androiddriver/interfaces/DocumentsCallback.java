/*
 * Delivers an ArrayList of CompanyDocument objects together with an error string on completion.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.CompanyDocument;

import java.util.ArrayList;

/**
 * List of documents
 */
public interface DocumentsCallback
{
  void onComplete(ArrayList<CompanyDocument> documentList, String error);
}
