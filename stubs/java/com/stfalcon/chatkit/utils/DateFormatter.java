// Stand-in for com.github.stfalcon:chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    public enum Template {
        TIME("HH:mm");
        private final String pattern;
        Template(String pattern) { this.pattern = pattern; }
    }

    public interface Formatter { String format(Date date); }

    public static String format(Date date, Template template) {
        return date == null ? "" : new SimpleDateFormat(template.pattern, Locale.getDefault()).format(date);
    }
}
