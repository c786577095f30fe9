/* Stand-in for the host CAD tool's dotted version number: only the members the generator calls. */
package com.torrazo.librarianinterfaces;

public interface IVersion extends Comparable<IVersion> {

    int[] getNumbers();

    default String getLongString() {
        StringBuilder result = new StringBuilder();
        for (int number : getNumbers()) {
            if (result.length() > 0) {
                result.append('.');
            }
            result.append(number);
        }
        return result.toString();
    }

    default String getShortString() {
        int[] numbers = getNumbers();
        if (numbers.length == 0) {
            return "";
        }
        if (numbers.length == 1) {
            return Integer.toString(numbers[0]);
        }
        return numbers[0] + "." + numbers[1];
    }

    @Override
    default int compareTo(IVersion other) {
        int[] mine = getNumbers();
        int[] theirs = other.getNumbers();
        for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
            int a = i < mine.length ? mine[i] : 0;
            int b = i < theirs.length ? theirs[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }
}
