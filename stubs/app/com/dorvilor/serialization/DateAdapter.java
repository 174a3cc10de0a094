package com.dorvilor.serialization;

import com.dorvilor.utils.ScreenshotControl;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;

/** Stand-in for the vendored SDK's JSON date adapter: dates in the SDK's date format. */
public class DateAdapter extends TypeAdapter<Date> {

    @Override
    public void write(JsonWriter out, Date date) throws IOException {
        if (date == null) out.nullValue();
        else out.value(ScreenshotControl.formatDate(date));
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            return ScreenshotControl.parseDate(in.nextString());
        } catch (ParseException e) {
            throw new IOException(e);
        }
    }
}
