/*
 * Checks strings against two fixed patterns, one for a mobile number and one for a landline
 * number. Each must match the whole string, and null never matches.
 */
package commonutils;

import java.util.regex.Pattern;

public class RegularUtil {

    /**
     * Eleven digits: '1', then a digit from 3 to 9, then nine more digits. For example,
     * "13812345678" matches and "12812345678" does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^(1(([3456789][0-9])))\\d{8}$");
    // 固话：可带 3~4 位区号（0 开头，可用 - 连接），号码 7~8 位
    private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");

    /**
     * 手机号
     */
    public static boolean isMobile(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * 固定电话
     */
    public static boolean isPhone(String str) {
        return str != null && PHONE.matcher(str).matches();
    }
}
