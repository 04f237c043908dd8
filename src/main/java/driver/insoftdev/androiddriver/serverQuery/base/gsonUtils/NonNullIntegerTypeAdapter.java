/*
 * Gson adapter that maps a missing integer to 0 in both directions: a JSON null or unparsable text
 * reads as 0, and a Java null writes as 0.
 */
package driver.insoftdev.androiddriver.serverQuery.base.gsonUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Treats nulls for integers as 0.
 */
public class NonNullIntegerTypeAdapter extends TypeAdapter<Integer> {

    @Override
    public Integer read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return 0;
        }
        // nextString also accepts a numeric token, so 42 and "42" both give 42, while "4.5" or
        // "abc" fail to parse and give 0.
        String stringValue = reader.nextString();
        try {
            Integer value = Integer.valueOf(stringValue);
            return value;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void write(JsonWriter writer, Integer value) throws IOException {
        if (value == null) {
            writer.value((long)(0l));
        } else {
            writer.value(value);
        }
    }

}
