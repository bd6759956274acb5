/*
 * Checks that ISTCalender works in Asia/Kolkata time: epoch zero, which is midnight UTC on 1
 * January 1970, reads as 05:30 that day.
 */
package com.melsazo.time;

import org.junit.jupiter.api.Test;

import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ISTCalenderTest {
    @Test
    void computesFieldsInIst() {
        ISTCalender calendar = new ISTCalender();
        calendar.setTimeInMillis(0);
        assertEquals("Asia/Kolkata", calendar.getTimeZone().getID());
        assertEquals(1970, calendar.get(Calendar.YEAR));
        assertEquals(5, calendar.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, calendar.get(Calendar.MINUTE));
    }
}
