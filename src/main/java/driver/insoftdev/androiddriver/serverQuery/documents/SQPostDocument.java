/*
 * Uploads a file with JSON metadata for a driver's personal document, a booking document, or a
 * driver or car custom template field. Each public method fills the metadata and picks an endpoint
 * path, which ends in pre_signed_url when the active cloud setting is amazon_s3 or
 * amazon_s3_insoftdev, then hands off to postDocument. That method checks and shrinks the file,
 * then either uploads it as a form field or asks the server for a pre-signed URL and sends the raw
 * bytes there with a second query. The outcome is left in errorString and fileURL before
 * result.onComplete runs.
 */
package driver.insoftdev.androiddriver.serverQuery.documents;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.documents.DocumentTemplateFieldUpdateSet;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.io.File;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONObject;

public class SQPostDocument extends ServerQuery {
    /**
     * Set from the upload response: the resource path in the pre-signed flow and the resource
     * value in the form flow.
     */
    public String fileURL;
    public SQPostDocument() {
        super(1);
    }
    public void postPersonalDocument(final File documentFile, final String name,
                                     final SQResult result) {
        JSONObject postJson = new JSONObject();
        // Any failure while filling the metadata is dropped, and the upload goes ahead with
        // whatever keys were added.
        try {
            postJson.put("id_user", AccountManager.getInstance().driver_2.id_driver);
            postJson.put("permission", "private");
            postJson.put("description", name);
            postJson.put("status", "R");
        } catch (Exception e) {
        }
        // The two storage settings choose between the two-step pre-signed upload and the direct
        // one; postDocument checks the same setting again, so the path and the flow stay in step.
        if (AppSettings.getInstance().CSActiveCloud.equals("amazon_s3") ||
                AppSettings.getInstance().CSActiveCloud.equals("amazon_s3_insoftdev"))
            setPath("document/pre_signed_url");
        else
            setPath("document");
        setPostJson(postJson);
        postDocument(documentFile, result);
    }
    public void postBookingDocument(final File documentFile, final String description,
                                    Integer idBooking, String permission,
                                    final SQResult result) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("id_user", AccountManager.getInstance().driver_2.id_driver);
            postJson.put("permission", permission);
            postJson.put("user_type", "driver");
            postJson.put("document_type", "booking_document");
            postJson.put("description", description);
            postJson.put("id_booking", idBooking);
            postJson.put("status", "R");
        } catch (Exception e) {
        }
        if (AppSettings.getInstance().CSActiveCloud.equals("amazon_s3") ||
                AppSettings.getInstance().CSActiveCloud.equals("amazon_s3_insoftdev"))
            setPath("document/pre_signed_url");
        else
            setPath("document");
        setPostJson(postJson);
        postDocument(documentFile, result);
    }
    public void postDocumentTemplateValue(final DocumentTemplateFieldUpdateSet update,
                                          final String entity, final SQResult result) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("is_approved", 0);
            if (update.fieldValue.field_value_description != null)
                postJson.put("description", update.fieldValue.field_value_description);
            // Only "driver" and "car" add entity ids here and set a path below; any other entity
            // leaves both out.
            if (entity.equals("driver")) {
                postJson.put("id_driver", update.fieldValue.id_entity);
                postJson.put("id_driver_custom_field", update.field.id_template_field);
            }
            else if (entity.equals("car")) {
                postJson.put("id_car", update.fieldValue.id_entity);
                postJson.put("id_car_custom_field", update.field.id_template_field);
            }
        } catch (Exception e) {
        }
        if (AppSettings.getInstance().CSActiveCloud.equals("amazon_s3") ||
                AppSettings.getInstance().CSActiveCloud.equals("amazon_s3_insoftdev")) {
            if (entity.equals("driver"))
                setPath("driver_custom_field_value/file/pre_signed_url");
            else if (entity.equals("car"))
                setPath("car_custom_field_value/file/pre_signed_url");
        }
        else {
            if (entity.equals("driver"))
                setPath("driver_custom_field_value/file");
            else if (entity.equals("car"))
                setPath("car_custom_field_value/file");
        }
        setPostJson(postJson);
        postDocument(update.file, result);
    }
    /**
     * Expects the path and post JSON to be set already. Each branch, including the early failures,
     * ends in result.onComplete when result is not null, with errorString describing any failure.
     */
    private void postDocument(final File documentFile, final SQResult result) {
        File file = documentFile;
        if (file == null) {
            errorString = Localization.capitalizedSentence(R.string.upload_document_failed) + "\n" +
                    Localization.capitalizedSentence(R.string.invalid_file);
            if (result != null)
                result.onComplete();
            return;
        }
        // The type is guessed from the name only, e.g. "scan.jpg" gives image/jpeg and triggers
        // the resize, while "scan.pdf" does not.
        String fileContentType = URLConnection.guessContentTypeFromName(file.getName());
        if (fileContentType != null && fileContentType.contains("image")) {
            file = Utilities.resizeImageFile(file, 1024);
        }
        // The limit is checked after resizing, so a large photo that shrinks below 20 MB still
        // uploads.
        if (Utilities.getFileSizeMB(file) > 20) {
            errorString = Localization.capitalizedSentence(R.string.upload_document_failed) + "\n" +
                    Localization.capitalizedSentence(R.string.the_selected_file_is_to_big);
            if (result != null)
                result.onComplete();
            return;
        }
        if (AppSettings.getInstance().CSActiveCloud.equals("amazon_s3") ||
                AppSettings.getInstance().CSActiveCloud.equals("amazon_s3_insoftdev")) {
            // Ask the server for a pre-signed URL, then upload the raw bytes there
            try {
                // The caller's metadata is read back, given a file_name such as
                // <timestamp>_scan.jpg and marked to be sent as a form; if any of this throws, the
                // exception is dropped and this step is skipped.
                JSONObject jsonObject = new JSONObject(postJsonString);
                jsonObject.put("file_name", Utilities.getReadableTimestamp(new Date()) + "_" + file.getName());
                setPostJson(jsonObject);
                setToForm(true);
            }
            catch (Exception e) {
            }
            // Shown once before the request; each later branch either finishes or cancels it.
            GlobalNotifier.showFileUploadingNotification(AppSettings.getDefaultContext());
            // The file variable is reassigned above, so the lambda needs this effectively final
            // copy.
            File fileToUpload = file;
            super.start(() -> {
                ServerQuery urlQuery = new ServerQuery(2);
                if (errorString.equals(SQError.NoErr)) {
                    try {
                        urlQuery.overwriteResource(serverResponse.getJSONObject("records").getJSONObject("resource").getString("url"));
                        // fileURL keeps the storage path, while the signed url is used only as the
                        // target of the second query.
                        fileURL = serverResponse.getJSONObject("records").getJSONObject("resource").getString("path");
                    }
                    catch (Exception e) {errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);}
                }
                // Checked again so that a reply missing records.resource.url or path also skips
                // the byte upload.
                if (errorString.equals(SQError.NoErr)) {
                    urlQuery.setPostBytes(Utilities.bytesFromFile(fileToUpload));
                    urlQuery.headerMap.put("Content-Type", URLConnection.guessContentTypeFromName(fileToUpload.getName()));
                    urlQuery.start(() -> {
                        GlobalNotifier.finishFileUploadingNotification(AppSettings.getDefaultContext());
                        // Only status 200 counts as success; fileURL already holds the path from
                        // the first reply, so errorString is what tells success from failure.
                        if (urlQuery.httpResponseCode != 200) {
                            errorString = Localization.capitalizedSentence(R.string.upload_document_failed) + "\n" +
                                    Localization.capitalizedSentence(R.string.unexpected_error);
                        }
                        if (result != null) {
                            result.onComplete();
                        }
                    });
                }
                else {
                    GlobalNotifier.cancelFileUploadingNotification(AppSettings.getDefaultContext());
                    // The server or parse message is kept after the generic upload-failed line.
                    errorString = Localization.capitalizedSentence(R.string.upload_document_failed) + "\n" + errorString;
                    if (result != null) {
                        result.onComplete();
                    }
                }
            });
        }
        else {
            GlobalNotifier.showFileUploadingNotification(AppSettings.getDefaultContext());
            // The direct flow sends the file as the form field named file.
            addPostFile(file, "file");
            super.start(() -> {
                GlobalNotifier.finishFileUploadingNotification(AppSettings.getDefaultContext());
                try {
                    // Here the stored value comes from resource.value rather than a path key.
                    fileURL = serverResponse.getJSONObject("records").getJSONObject("resource").getString("value");
                }
                catch (Exception e) {errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);}
                if (!errorString.equals(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.upload_document_failed) + "\n" + errorString;
                }
                if (result != null) {
                    result.onComplete();
                }
            });
        }
    }
}
