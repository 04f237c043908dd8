/*
 * Gson adapter for Long fields that accepts numbers sent as JSON strings. Text containing a dot
 * goes through Double and is truncated, so "3.9" reads as 3. Whole-number text uses
 * Long.parseLong, so an id such as 9007199254740993 keeps the last digit that a double would round
 * away.
 */
package driver.insoftdev.androiddriver.serverQuery.base.gsonUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads longs sent as numbers or strings; nulls and unreadable values stay null.
 */
public class LongTypeAdapter extends TypeAdapter<Long> {

    @Override
    public Long read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String stringValue = reader.nextString();
        try {
            String s = stringValue.trim();
            return s.contains(".") ? (long) Double.parseDouble(s) : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void write(JsonWriter writer, Long value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value);
        }
    }

}
