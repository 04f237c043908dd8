/*
 * Bundles a field value with its field, its category and an optional local file for one document
 * update.
 */
package driver.insoftdev.androiddriver.model.documents;

import java.io.File;

public class DocumentTemplateFieldUpdateSet {
    public DocumentTemplateFieldValue fieldValue;
    public transient File file; // not serialized
    public DocumentTemplateFieldCategory category;
    public DocumentTemplateField field;
}
