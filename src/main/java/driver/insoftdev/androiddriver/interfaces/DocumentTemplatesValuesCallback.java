/*
 * Delivers one DocumentTemplate, its list of DocumentTemplateFieldCategory entries and an error
 * string in a single call.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.documents.DocumentTemplate;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldCategory;

import java.util.List;

public interface DocumentTemplatesValuesCallback
{
  void onComplete(DocumentTemplate documentTemplate, List<DocumentTemplateFieldCategory> categoryList, String error);
}
