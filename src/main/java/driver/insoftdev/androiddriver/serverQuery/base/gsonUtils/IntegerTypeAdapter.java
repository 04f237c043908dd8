/*
 * Gson adapter for Integer fields that parses every non-null token as a double and then truncates
 * toward zero, so "7", 7.0 and 7.9 all read as 7 and -2.5 reads as -2. Values beyond the int range
 * clamp to Integer.MAX_VALUE or MIN_VALUE under Java's double-to-int conversion.
 */
package driver.insoftdev.androiddriver.serverQuery.base.gsonUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads integers sent as numbers or strings; nulls and unreadable values stay null.
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public Integer read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String stringValue = reader.nextString();
        try {
            return (int) Double.parseDouble(stringValue.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void write(JsonWriter writer, Integer value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value);
        }
    }

}
