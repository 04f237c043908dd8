/*
 * Holds a file name, raw bytes and MIME type that VolleyMultipartRequest writes as one file part.
 * A null content or type just leaves that piece out of the part.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

/**
 * A file part of a multipart/form-data request.
 */
public class DataPart {
    public final String fileName;
    public final byte[] content;
    public final String type;

    public DataPart(String fileName, byte[] content, String type) {
        this.fileName = fileName;
        this.content = content;
        this.type = type;
    }
}
