/* Stand-in for the host CAD tool's string helpers: only the members the generator calls. */
package com.torrazo.utilities;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class AltString {

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean aintBlank(String s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String join(Iterable<?> items, String separator) {
        return items == null ? "" : StringUtils.join(items, separator);
    }

    public static String repeat(int count, String s) {
        return StringUtils.repeat(s, count);
    }

    public static String dateTime() {
        return new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss").format(new Date());
    }

    public static String matchFirst(String s, String regex) {
        if (s == null || regex == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(s);
        if (!matcher.find()) {
            return null;
        }
        return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
    }

    public static String booleanToString(boolean b) {
        return b ? "true" : "false";
    }

    public static boolean stringToBoolean(String s) {
        if (s == null) {
            return false;
        }
        String t = s.trim().toLowerCase();
        return t.equals("true") || t.equals("1") || t.equals("yes") || t.equals("on");
    }

    public static int stringToInt(String s) {
        BigInteger big = stringToBig(s);
        return big == null ? 0 : big.intValue();
    }

    public static boolean stringIsDouble(String s) {
        if (isBlank(s)) {
            return false;
        }
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static double stringToDouble(String s) {
        if (!stringIsDouble(s)) {
            return 0.0;
        }
        return Double.parseDouble(s.trim());
    }

    public static BigInteger stringToBig(String s) {
        if (isBlank(s)) {
            return null;
        }
        String t = s.trim().replace("_", "");
        boolean negative = t.startsWith("-");
        if (negative || t.startsWith("+")) {
            t = t.substring(1);
        }
        int radix = 10;
        if (t.startsWith("0x") || t.startsWith("0X")) {
            radix = 16;
            t = t.substring(2);
        } else if (t.startsWith("0b") || t.startsWith("0B")) {
            radix = 2;
            t = t.substring(2);
        }
        try {
            BigInteger result = new BigInteger(t, radix);
            return negative ? result.negate() : result;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String bigTo0xHexString(BigInteger big) {
        if (big == null) {
            return null;
        }
        if (big.signum() < 0) {
            return "-0x" + big.negate().toString(16);
        }
        return "0x" + big.toString(16);
    }
}
