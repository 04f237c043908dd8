/*
 * Gson adapter that never yields or writes a null Double. A JSON null, an empty string or text
 * such as "n/a" reads as 0.0, and a null field is serialized as 0 instead of null. Numbers sent as
 * strings parse after trimming, so " 4.5" reads as 4.5.
 */
package driver.insoftdev.androiddriver.serverQuery.base.gsonUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Treats nulls and unreadable values for doubles as 0d.
 */
public class NonNullDoubleTypeAdapter extends TypeAdapter<Double> {

    @Override
    public Double read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0d;
        }
        String stringValue = reader.nextString();
        try {
            return Double.valueOf(stringValue.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }

    @Override
    public void write(JsonWriter writer, Double value) throws IOException {
        if (value == null) {
            writer.value(0d);
        } else {
            writer.value(value);
        }
    }

}
