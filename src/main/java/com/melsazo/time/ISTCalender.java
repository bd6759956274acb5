/*
 * Gregorian calendar set to the current time, viewed in TimeUtil.TIMEZONE.
 */
package com.melsazo.time;

import java.util.GregorianCalendar;

public class ISTCalender extends GregorianCalendar {
    
    public ISTCalender() {
        super();
        // Replaces the default zone from super(); the instant stays unchanged.
        setTimeZone(TimeUtil.TIMEZONE);
    }
    
}
