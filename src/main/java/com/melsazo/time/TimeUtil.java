package com.melsazo.time;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class TimeUtil {
    // India Standard Time
    public static final TimeZone TIMEZONE = TimeZone.getTimeZone("Asia/Kolkata");

    // A Timestamp, not a plain Date, so that a JDBC driver can take it as a statement parameter.
    public static Timestamp parse(String value, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TIMEZONE);
        format.setLenient(false);
        try {
            return new Timestamp(format.parse(value).getTime());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse '" + value + "' as " + pattern, e);
        }
    }
}
