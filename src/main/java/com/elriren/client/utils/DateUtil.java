package com.elriren.client.utils;

import java.util.Calendar;

public class DateUtil {

    /** Today's day of week, 1 = Sunday .. 7 = Saturday. */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }
}
