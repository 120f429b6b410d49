package beldetia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A set of non-negative integers written as comma-separated items: <code>a</code>,
 * <code>a-b</code> or <code>a-</code> (open upward), e.g. <code>1-3,5,8-</code>.
 * The values can be iterated in ascending order with {@link #hasNext()} and {@link #next()}.
 */
public class IntRange implements Cloneable {

    /** Sorted, disjoint, non-adjacent intervals as {low, high}; high is Integer.MAX_VALUE when open. */
    private List<int[]> intervals = new ArrayList<int[]>();

    private int maxCount = Integer.MAX_VALUE;
    private int iterated = 0;
    /**
     * Iteration state: iterated counts the values returned so far, and nextValue is the next value
     * or -1 at the end.
     */
    private long nextValue = -1;

    /**
     * Creates a range from its text.
     * @param range the text, e.g. <code>1-6</code>
     * @throws IllegalArgumentException if the text is not a valid range
     */
    public IntRange(String range) {
        if (range == null || range.trim().length() == 0) {
            throw new IllegalArgumentException("Empty range");
        }
        // The -1 limit keeps empty items, so "1," and ",2" are rejected.
        for (String item : range.split(",", -1)) {
            add(parseItem(item.trim(), range));
        }
        // Never empty here, since at least one item was added.
        nextValue = min();
    }

    private static int[] parseItem(String item, String range) {
        try {
            // A leading dash, as in "-3", leaves an empty lower bound and is rejected, so negative
            // values never parse.
            int dash = item.indexOf('-');
            if (dash == -1) {
                int a = parseValue(item);
                return new int[] {a, a};
            }
            int a = parseValue(item.substring(0, dash));
            String rest = item.substring(dash + 1).trim();
            // An empty upper bound, as in "8-", means open upward.
            int b = rest.length() == 0 ? Integer.MAX_VALUE : parseValue(rest);
            if (b < a) {
                throw new IllegalArgumentException();
            }
            return new int[] {a, b};
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Invalid range: " + range);
        }
    }

    private static int parseValue(String s) {
        s = s.trim();
        // Signs are rejected here, so only digit strings reach parseInt.
        if (s.length() == 0 || !s.chars().allMatch(Character::isDigit)) {
            throw new IllegalArgumentException();
        }
        return Integer.parseInt(s);
    }

    /**
     * @param range a text
     * @return true if the text is a valid range
     */
    public static boolean isValidRangeString(String range) {
        try {
            new IntRange(range);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private void add(int[] interval) {
        List<int[]> result = new ArrayList<int[]>();
        int lo = interval[0];
        int hi = interval[1];
        for (int[] iv : intervals) {
            // Intervals that overlap or touch are merged, so {1,3} and {4,6} become {1,6}. The
            // long cast keeps hi + 1 from overflowing for open intervals.
            if ((long) iv[1] + 1 < lo || (long) hi + 1 < iv[0]) {
                result.add(iv);
            } else {
                lo = Math.min(lo, iv[0]);
                hi = Math.max(hi, iv[1]);
            }
        }
        result.add(new int[] {lo, hi});
        // Restores sorted order after the merged interval was appended last.
        result.sort((x, y) -> Integer.compare(x[0], y[0]));
        // The list is replaced, never changed in place, which clone relies on.
        intervals = result;
    }

    /**
     * @return the smallest value, or Integer.MAX_VALUE if the range is empty
     */
    public int min() {
        return intervals.isEmpty() ? Integer.MAX_VALUE : intervals.get(0)[0];
    }

    /**
     * @return the largest value, Integer.MAX_VALUE if open upward, or -1 if the range is empty
     */
    public int max() {
        return intervals.isEmpty() ? -1 : intervals.get(intervals.size() - 1)[1];
    }

    /**
     * @return true if the value is in the range
     */
    public boolean contains(int value) {
        for (int[] iv : intervals) {
            if (value >= iv[0] && value <= iv[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the values that are in the other range too.
     * @param other the other range
     */
    public void intersectionWith(IntRange other) {
        List<int[]> result = new ArrayList<int[]>();
        for (int[] a : intervals) {
            for (int[] b : other.intervals) {
                int lo = Math.max(a[0], b[0]);
                int hi = Math.min(a[1], b[1]);
                // Results stay sorted and disjoint because both inputs are. Pairs that do not
                // overlap give no interval, so the range may become empty.
                if (lo <= hi) {
                    result.add(new int[] {lo, hi});
                }
            }
        }
        intervals = result;
        restart();
    }

    /**
     * Adds the values of the other range.
     * @param other the other range
     */
    public void unionWith(IntRange other) {
        for (int[] b : other.intervals) {
            add(b.clone());
        }
        restart();
    }

    private void restart() {
        iterated = 0;
        // -1 ends the iteration at once on an empty range.
        nextValue = intervals.isEmpty() ? -1 : min();
    }

    /**
     * Limits the iteration to the given number of values.
     * @param count the maximal number of values to iterate
     */
    public void setMaxCount(int count) {
        maxCount = count;
    }

    /**
     * @return true if the iteration has more values
     */
    public boolean hasNext() {
        return nextValue >= 0 && iterated < maxCount;
    }

    /**
     * @return the next value of the iteration
     * @throws java.util.NoSuchElementException at the end of the iteration
     */
    public int next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        int value = (int) nextValue;
        iterated++;
        nextValue = -1;
        for (int[] iv : intervals) {
            // Jumps to the first interval that still holds a larger value: in "1-3,5", 5 follows
            // 3. After the last value, nextValue stays -1.
            if (value < iv[1]) {
                nextValue = Math.max((long) value + 1, iv[0]);
                break;
            }
        }
        return value;
    }

    /**
     * @return the number of values, those already iterated included, at most the max count
     */
    public int size() {
        long n = 0;
        for (int[] iv : intervals) {
            // Summed as a long because one open interval alone can count up to 2^31 values.
            n += (long) iv[1] - iv[0] + 1;
        }
        return (int) Math.min(n, maxCount);
    }

    /**
     * @return a copy of the range that iterates on its own from the same place
     */
    public IntRange clone() {
        try {
            // A shallow copy that shares the intervals list. Every change replaces the list, so
            // the copy and the original do not affect each other.
            return (IntRange) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * @return the text of the range, which the constructor reads back
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int[] iv : intervals) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(iv[0]);
            // Open intervals are written "a-", single values "a", and all others "a-b".
            if (iv[1] == Integer.MAX_VALUE) {
                sb.append('-');
            } else if (iv[1] != iv[0]) {
                sb.append('-').append(iv[1]);
            }
        }
        return sb.toString();
    }
}
