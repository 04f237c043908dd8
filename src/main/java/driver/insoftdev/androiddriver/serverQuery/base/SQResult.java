/*
 * Completion callback with no arguments; callers read the outcome from the query's fields, such as
 * errorString.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

public interface SQResult {
    void onComplete();
}
