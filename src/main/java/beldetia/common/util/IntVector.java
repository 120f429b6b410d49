package beldetia.common.util;

import java.util.Arrays;

/**
 * A growable list of int values.
 */
public class IntVector {

    private int[] data = new int[8];
    private int size = 0;

    /**
     * Creates an empty vector.
     */
    public IntVector() {
    }

    /**
     * @return the number of elements
     */
    public int size() {
        return size;
    }

    /**
     * @param i index
     * @return the element at index i
     */
    public int get(int i) {
        checkIndex(i);
        return data[i];
    }

    /**
     * Replaces the element at index i.
     * @param i index
     * @param value the new value
     */
    public void set(int i, int value) {
        checkIndex(i);
        data[i] = value;
    }

    /**
     * Appends a value.
     * @param value the value to append
     */
    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, 2 * size);
        }
        data[size++] = value;
    }

    /**
     * Appends a value, same as {@link #add(int)}.
     * @param value the value to append
     */
    public void addElement(int value) {
        add(value);
    }

    /**
     * @param value the value to look for
     * @return true if the vector holds the value
     */
    public boolean contains(int value) {
        return indexOf(value) != -1;
    }

    /**
     * @param value the value to look for
     * @return the index of its first occurrence, or -1
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the last element.
     * @return the removed element
     */
    public int removeLast() {
        checkIndex(size - 1);
        return data[--size];
    }

    /**
     * @return the elements in a new array
     */
    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    private void checkIndex(int i) {
        if (i < 0 || i >= size) {
            throw new ArrayIndexOutOfBoundsException("Index " + i + ", size " + size);
        }
    }
}
