/*
 * Describes one configurable extra booking field whose defaults are disabled, optional, no values,
 * empty type and name, and a generic label.
 */
package driver.insoftdev.androiddriver.model;

import java.util.ArrayList;
import java.util.List;

public class BookingExtraField {
        /**
         * TypeSingle and TypeList are the two named values for type, which itself defaults to
         * empty.
         */
        public static String TypeSingle = "scalar";
        public static String TypeList   = "list";

        public Integer enabled = 0;
        public Integer mandatory = 0;
        public List<String> values = new ArrayList<>();
        public String type = "";
        public String name = "";
        public String label = "Extra Field";
}
