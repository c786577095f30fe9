/* Stand-in for the host CAD tool's Tcl helpers: only the members the generator calls. */
package com.torrazo.utilities;

public class TclUtilities {

    public static String stringArrayToTclList(String[] items) {
        StringBuilder result = new StringBuilder();
        if (items == null) {
            return "";
        }
        for (String item : items) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(toTclListElement(item == null ? "" : item));
        }
        return result.toString();
    }

    private static String toTclListElement(String s) {
        if (s.isEmpty()) {
            return "{}";
        }
        boolean special = false;
        for (char c : s.toCharArray()) {
            if (Character.isWhitespace(c) || "{}\"\\$[];".indexOf(c) >= 0) {
                special = true;
                break;
            }
        }
        if (!special) {
            return s;
        }
        if (bracesBalanced(s) && !s.endsWith("\\")) {
            return "{" + s + "}";
        }
        StringBuilder result = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\n') {
                result.append("\\n");
            } else if (c == '\t') {
                result.append("\\t");
            } else {
                if (Character.isWhitespace(c) || "{}\"\\$[];".indexOf(c) >= 0) {
                    result.append('\\');
                }
                result.append(c);
            }
        }
        return result.toString();
    }

    private static boolean bracesBalanced(String s) {
        int depth = 0;
        for (char c : s.toCharArray()) {
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth < 0) {
                    return false;
                }
            }
        }
        return depth == 0;
    }
}
