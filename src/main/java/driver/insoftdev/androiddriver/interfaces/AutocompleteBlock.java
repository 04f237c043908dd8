/*
 * Receives autocomplete address results with a numeric status code and error text.
 */
package driver.insoftdev.androiddriver.interfaces;

import java.util.ArrayList;

public interface AutocompleteBlock
{
    void onComplete(ArrayList addresses, int statusCode, String errorString);
}
