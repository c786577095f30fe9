/* Stand-in for the host CAD tool's dotted version number: only the members the generator calls. */
package com.torrazo.sopcmodel.util;

import java.util.ArrayList;
import java.util.List;

import com.torrazo.librarianinterfaces.IVersion;

public class Version implements IVersion {

    private final int[] numbers;

    private Version(int[] numbers) {
        this.numbers = numbers;
    }

    public static Version create(String text) {
        if (text == null) {
            return null;
        }
        List<Integer> parts = new ArrayList<Integer>();
        for (String part : text.trim().split("\\.")) {
            int digits = 0;
            while (digits < part.length() && Character.isDigit(part.charAt(digits))) {
                digits++;
            }
            if (digits == 0) {
                break;
            }
            parts.add(Integer.parseInt(part.substring(0, digits)));
            if (digits < part.length()) {
                break;
            }
        }
        int[] numbers = new int[parts.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = parts.get(i);
        }
        return new Version(numbers);
    }

    public static String toString(IVersion version) {
        if (version == null) {
            return "";
        }
        return version.getLongString();
    }

    @Override
    public int[] getNumbers() {
        return numbers.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IVersion && compareTo((IVersion) other) == 0;
    }

    @Override
    public int hashCode() {
        int length = numbers.length;
        while (length > 0 && numbers[length - 1] == 0) {
            length--;
        }
        int result = 1;
        for (int i = 0; i < length; i++) {
            result = 31 * result + numbers[i];
        }
        return result;
    }

    @Override
    public String toString() {
        return getLongString();
    }
}
