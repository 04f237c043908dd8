package driver.insoftdev.androiddriver.managers.notification;

import java.util.ArrayList;

/**
 * List of strings kept without duplicates, in insertion order. Each add and remove scans the whole
 * list.
 */
public class StringBucket {

    private ArrayList<String> bucket;

    public StringBucket() {
        bucket = new ArrayList<>();
    }

    /**
     * Clears the bucket
     */
    public void flush() {
        bucket.clear();
    }

    /**
     * Adds a string to the bucket. If the string already exist, its not appended and false is returned
     *
     * @param str the string to add
     * @return true if the string was added
     */
    public boolean add(String str) {
        // Matching uses equals, so null can be stored once like any other value.
        if (bucket.contains(str)) {
            return false;
        } else {
            bucket.add(str);
        }
        return true;
    }

    /**
     * @param str remove the string str from the bucket
     * @return false-didn't removed
     * true-removed successfully
     */
    public boolean remove(String str) {
        if (bucket.contains(str)) {
            bucket.remove(str);
        } else {
            return false;
        }
        return true;
    }
}
