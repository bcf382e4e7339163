package com.elriren.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeRender {

    /** Epoch milliseconds (as text) formatted as local "yyyy-MM-dd HH:mm:ss". */
    public static String getStrTime(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis)));
    }
}
