/*
 * Decides whether text looks like URLEncoder output by scanning it once from left to right. isHex
 * and isUnreserved define which characters are accepted.
 */
package commonutils;

/**
 * 判断文本是否是 URLEncoder 编码后的形式
 */
public class UrlEncodeJudge {

    /**
     * 只含 URLEncoder 输出的字符，每个 '%' 后跟两位十六进制数，且至少有一个 "%XX" 时为 true
     */
    public static boolean hasUrlEncoded(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        boolean hasEscape = false;
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if (c == '%') {
                // A '%' needs two hex digits after it. The check i + 2 >= length catches a '%' in
                // the last two positions; for example, "a%4" fails at i = 1. Adding 2 to i, plus
                // the loop's own step, moves past the whole escape.
                if (i + 2 >= length || !isHex(str.charAt(i + 1)) || !isHex(str.charAt(i + 2))) {
                    return false;
                }
                hasEscape = true;
                i += 2;
            } else if (!isUnreserved(c)) {
                return false;
            }
        }
        // Text made only of plain characters, such as "abc", is false, because at least one escape
        // is required.
        return hasEscape;
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private static boolean isUnreserved(char c) {
        // These are the characters URLEncoder leaves as they are, plus '+', which it writes for a
        // space.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                || c == '.' || c == '-' || c == '*' || c == '_' || c == '+';
    }
}
