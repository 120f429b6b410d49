package beldetia.common.util;

import java.util.Arrays;

/**
 * Array helper methods.
 */
public class ArrayTools {

    private ArrayTools() {
    }

    /**
     * @return true if the value is an element of the array
     */
    public static boolean foundInArray(int[] array, int value) {
        for (int x : array) {
            if (x == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the value equals an element of the array
     */
    public static boolean foundInArray(String[] array, String value) {
        for (String s : array) {
            if (s == null ? value == null : s.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an array of the given size filled with value. The given array is
     * reused when it already has that size, otherwise a new one is created.
     * @param array an array or null
     * @param size the size wanted
     * @param value the fill value
     * @return the filled array
     */
    public static int[] initArrayAndFill(int[] array, int size, int value) {
        if (array == null || array.length != size) {
            array = new int[size];
        }
        Arrays.fill(array, value);
        return array;
    }
}
