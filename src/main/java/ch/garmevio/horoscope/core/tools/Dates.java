/*
 * Helpers for calendar days relative to the current time in the default time zone. They compare
 * two calendars by day only and format a localized month-and-day label.
 */
package ch.garmevio.horoscope.core.tools;

import android.content.Context;

import ch.garmevio.common.tools.Tools;

import java.util.GregorianCalendar;

public class Dates {

    public static GregorianCalendar getYesterday() {
        GregorianCalendar day = new GregorianCalendar();
        // Adding to DAY_OF_MONTH carries over month and year boundaries, so January 1 becomes
        // December 31 of the previous year. The time of day is kept.
        day.add(GregorianCalendar.DAY_OF_MONTH, -1);
        return day;
    }

    public static GregorianCalendar getToday() {
        return new GregorianCalendar();
    }

    public static GregorianCalendar getTomorrow() {
        GregorianCalendar day = new GregorianCalendar();
        day.add(GregorianCalendar.DAY_OF_MONTH, 1);
        return day;
    }

    public static boolean equalDates(GregorianCalendar d1, GregorianCalendar d2) {
        // Returns false if either value is null. Hours and minutes are ignored, so 08:00 and 23:00
        // on the same day compare equal.
        return d1 != null && d2 != null &&
                d1.get(GregorianCalendar.YEAR) == d2.get(GregorianCalendar.YEAR) &&
                d1.get(GregorianCalendar.MONTH) == d2.get(GregorianCalendar.MONTH) &&
                d1.get(GregorianCalendar.DAY_OF_MONTH) == d2.get(GregorianCalendar.DAY_OF_MONTH);
    }

    public static String formatMonthDay(GregorianCalendar date, Context ctx) {
        // MONTH is zero-based, so March (2) looks up the string "month3", giving a label such as
        // that name followed by " 14".
        return Tools.getString("month" + (date.get(GregorianCalendar.MONTH) + 1)) + " " +
                date.get(GregorianCalendar.DAY_OF_MONTH);
    }

}
