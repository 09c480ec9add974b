/*
 * Formats millisecond timestamps held as text into date strings.
 */
package commonutils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒时间戳文本按 pattern 格式化，如 ("1500000000000", "yyyy-MM-dd") -> "2017-07-14"
     */
    public static String starmpToData(String millis, String pattern) {
        // Created per call because SimpleDateFormat is not thread-safe; the default time zone
        // applies.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(new Date(Long.parseLong(millis.trim())));
    }
}
