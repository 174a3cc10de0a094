package com.dorvilor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Stand-in for the vendored SDK's date format: ISO 8601 in UTC, for example 2017-05-04T10:30:00+0000. */
public class ScreenshotControl {

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatDate(Date date) {
        return format().format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        if (text == null) throw new ParseException("no date", 0);
        return format().parse(text);
    }
}
