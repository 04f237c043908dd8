/*
 * Gson adapter for Double fields that accepts numbers sent as JSON strings. read takes every
 * non-null token as text through nextString, so 12.5 and "12.5" both give 12.5, and " 3 " gives
 * 3.0 after trimming. write emits null or the plain number.
 */
package driver.insoftdev.androiddriver.serverQuery.base.gsonUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads doubles sent as numbers or strings; nulls and unreadable values stay null.
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public Double read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String stringValue = reader.nextString();
        try {
            return Double.valueOf(stringValue.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void write(JsonWriter writer, Double value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value);
        }
    }

}
