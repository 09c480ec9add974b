/*
 * String helpers: an emptiness test, UTF-8 URL encoding and decoding that fall back to the input
 * instead of throwing, and extraction of the numeric id at the end of a link.
 */
package commonutils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class StringUtil {

    /**
     * null 或 "" 为空（不去除空格，需要时由调用方先 trim）
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * UTF-8 URL 编码，null 返回 ""
     */
    public static String urlEncode(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Uses form encoding, so spaces become '+'; for example, "a b" gives "a+b".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * UTF-8 URL 解码，null 返回 ""，无法解码的文本原样返回
     */
    public static String urlDecode(String str) {
        if (str == null) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        } catch (IllegalArgumentException e) {
            return str;
        }
    }

    /**
     * 取链接末尾的数字 id（".../17" 得 "17"），末尾不是数字时取最后一个字符
     */
    public static String trailingId(String link) {
        // Walks back from the end while the characters are digits. For ".../17", start stops at
        // the '1' and the result is "17". With no trailing digit, start stays at the length and
        // the last character is returned instead; for example, "abc" gives "c".
        int start = link.length();
        while (start > 0 && Character.isDigit(link.charAt(start - 1))) {
            start--;
        }
        return start < link.length() ? link.substring(start) : link.substring(link.length() - 1);
    }
}
