/*
 * Static helpers that turn bytes into UTF-8 text and epoch milliseconds into date strings.
 */
package net.dorverio.app.util;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字节转文本及时间格式化
 */
public final class ByteDecoder {

    /**
     * The bytes as UTF-8 text.
     */
    public static String decode(byte[] data) {
        return new String(data, Charset.forName("UTF-8"));
    }

    /**
     * Epoch milliseconds as a date, e.g. 2016-11-29.
     */
    public static String formatDate(long time) {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. The
        // text uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * Epoch milliseconds as date and time, e.g. 2016-11-29 08:30.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
