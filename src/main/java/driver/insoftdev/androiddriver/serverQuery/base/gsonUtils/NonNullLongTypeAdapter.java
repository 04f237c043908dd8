/*
 * Gson adapter that never yields or writes a null Long. A JSON null or unparseable text reads as
 * 0, and a null field is written as 0. Text containing a dot is parsed as a double and truncated,
 * so "8.6" gives 8, while whole numbers use Long.parseLong for full 64-bit precision.
 */
package driver.insoftdev.androiddriver.serverQuery.base.gsonUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Treats nulls and unreadable values for longs as 0L.
 */
public class NonNullLongTypeAdapter extends TypeAdapter<Long> {

    @Override
    public Long read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0L;
        }
        String stringValue = reader.nextString();
        try {
            String s = stringValue.trim();
            return s.contains(".") ? (long) Double.parseDouble(s) : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public void write(JsonWriter writer, Long value) throws IOException {
        if (value == null) {
            writer.value(0L);
        } else {
            writer.value(value);
        }
    }

}
