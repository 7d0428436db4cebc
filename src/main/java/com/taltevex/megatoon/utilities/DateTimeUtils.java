package com.taltevex.megatoon.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
    public static String DATE_STRING_FORMAT = "dd-MM-yyyy";

    /**
     *
     * @param day day of date
     * @param month month of date (zero-based)
     * @param year year of date
     * @param timezone TimeZone ID string for the desired time zone for which the date is intended.
     * @return the value in seconds representing the elapsed time from the epoch (1970-01-01 00:00 UTC) until the given date.
     */
    public static long getDateUnixTimestamp(int day, int month, int year, String timezone) {
        Calendar calendar;
        calendar = Calendar.getInstance(TimeZone.getTimeZone (timezone));
        // Only the date fields are set; hour, minute and second keep the current time of day in
        // that zone.
        calendar.set(year, month, day);
        // Milliseconds to seconds, e.g. 1500000000123 ms gives 1500000000.
        return calendar.getTimeInMillis() / 1000L;
    }
    /**
     * Parses "dd-MM-yyyy" in the device zone, then moves the same calendar day into the given
     * zone, again keeping the current time of day.
     */
    public static long getDateUnixTimestamp(String formattedDate, String timezone) throws ParseException {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_STRING_FORMAT);
        Date d = dateFormatter.parse(formattedDate);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone (timezone));
        // Date.getYear counts from 1900, so 2017 is stored as 117.
        calendar.set(d.getYear() + 1900, d.getMonth(), d.getDate());
        return calendar.getTimeInMillis() / 1000L;
    }
    public static String getDateString(long timestamp, String timeZone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        // The timestamp is in seconds and is widened back to milliseconds.
        calendar.setTimeInMillis(timestamp * 1000);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_STRING_FORMAT);
        dateFormatter.setTimeZone(TimeZone.getTimeZone(timeZone));
        return dateFormatter.format(calendar.getTime());
    }
    /**
     * Formats in the device's default time zone.
     */
    public static String getDateString(Date d) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(DATE_STRING_FORMAT);
        return dateFormatter.format(d);
    }
}
