/*
 * Holds a company document's metadata, derives its file extension and turns its path into a usable
 * URL. Values that already look like URLs are kept, and bare file names get the documents URL
 * prefixed when path_server is null or SmartCar.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.notenums.CSDocumentServer;

public class CompanyDocument {
	
	@SerializedName("id")
	@Expose
	public Integer id_document;
	
	@Expose 
	public String name;
	
	@Expose 
	public String description;
	
	@Expose 
	public String document_type;
	
	@Expose 
	public String path;

	@Expose
	public String path_server;

	@Expose 
	public String permission;
	
	@Expose 
	public String user_type;
	
	@Expose 
	public String created_at;

	public String getExtension() {
		return getExtension(path);
	}

    /**
     * Returns the text after the last dot, lowercased: "Report.PDF" gives "pdf". No dot, or a dot
     * only at index 0 as in ".env", gives "". A null path throws NullPointerException.
     */
    public static String getExtension(String path) {
        int i = path.lastIndexOf('.');
        if (i > 0) {
            return path.substring(i + 1).toLowerCase();
        }

        return "";
    }

	public String completePath() {
		if (path == null || path.equals(""))
			return null;

		if (path.length() > 5){
			// Only the first five characters are lowercased and checked, so a path of five
			// characters or fewer never counts as a full URL.
			String str = path.substring(0, 5).toLowerCase();
			if (str.contains("http") || str.contains("https") || str.contains("www")){
				// path is complete path
				return path;
			}
		}

		// if path is only file name, prepend the documents URL
		if (path_server == null || path_server.equals(CSDocumentServer.SmartCar)){
			// For example, "terms.pdf" with a null path_server becomes documentsURL() directly
			// followed by "terms.pdf".
			return AppSettings.documentsURL() + path;
		}

		// On any other server the stored path is returned unchanged.
		return path;
	}
}
