/*
 * Growable synchronized list of objects kept in data[0..count). The array is made lazily on first
 * growth and resized by ensureCapacity in multiples of capacityIncrement, which is 1, so it grows
 * one slot at a time and is copied on each growth. Removals shift later elements down and null the
 * freed slot.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class ObjectList {

    private int      count;
    private int      capacityIncrement = 1;
    private Object[] data              = null;

    /**
     * The byte argument is ignored; the call chains through the private constructors to the
     * no-argument one.
     */
    public ObjectList(byte unused) {
        this('\0');
    }

    private ObjectList(char unused) {
        this();
    }

    private ObjectList() {
        capacityIncrement = 1;
    }

    public final synchronized void addElement(Object element) {
        ensureCapacity(count + 1);
        data[count++] = element;
    }

    /**
     * Reads 0 until the first element is added.
     */
    private synchronized int capacity() {
        return (data != null) ? data.length : 0;
    }

    public final boolean contains(Object element) {
        return (indexOf(element) >= 0);
    }

    /**
     * target must have room for count elements.
     */
    public final synchronized void copyInto(Object[] target) {
        if (count > 0) {
            System.arraycopy(data, 0, target, 0, count);
        }
    }

    public final synchronized Object elementAt(int index) {
        // Only the upper bound is checked here; a negative index fails on the array access.
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
        return data[index];
    }

    public final synchronized Object firstElement() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        return data[0];
    }

    public final synchronized int indexOf(Object element) {
        if (data == null) {
            return -1;
        }

        // null is found by identity, anything else by equals; the first match wins, so [a, b, a]
        // gives 0 for a.
        if (element == null) {
            int i;
            for (i = 0; i < count && data[i] != null; ++i) {
            }
            return (i < count) ? i : -1;
        } else {
            int i;
            for (i = 0; i < count && !element.equals(data[i]); ++i) {
            }
            return (i < count) ? i : -1;
        }
    }

    public final synchronized void insertElementAt(Object element, int index) {
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        if (index > count) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + count);
        }
        ensureCapacity(count + 1);
        // Shifts the tail right by one: inserting x at 1 in [a, b, c] gives [a, x, b, c].
        System.arraycopy(data, index, data, index + 1, count - index);
        data[index] = element;
        ++count;
    }

    public final synchronized boolean isEmpty() {
        return (count == 0);
    }

    public final synchronized Object lastElement() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        return data[count - 1];
    }

    public final synchronized void removeAllElements() {
        // References are cleared so the objects can be collected; the array itself is kept.
        for (int j = 0; j < count; ++j) {
            data[j] = null;
        }
        count = 0;
    }

    public final synchronized boolean removeElement(Object element) {
        int i;

        if ((i = indexOf(element)) != -1) {
            removeElementAt(i);
            return true;
        }
        return false;
    }

    public final synchronized void removeElementAt(int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }

        int i;

        // i counts the elements after index that must move down one slot.
        if ((i = count - (index + 1)) > 0) {
            System.arraycopy(data, index + 1, data, index, i);
        }
        data[--count] = null;
    }

    public final synchronized void setElementAt(Object element, int index) {
        if (index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
        data[index] = element;
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > capacity()) {
            // Rounds the need up to a multiple of capacityIncrement; with an increment of 4, a
            // need of 5 gives 8, and with 1 the size is exact.
            int chunks = minCapacity + capacityIncrement - 1;

            chunks /= capacityIncrement;
            chunks *= capacityIncrement;

            Object[] newData = new Object[chunks];

            if (count > 0) {
                System.arraycopy(data, 0, newData, 0, count);
            }
            data = newData;
        }
    }

    public final synchronized void setSize(int newSize) {
        if (count == newSize) {
            return;
        }

        // Growing keeps the existing slots, which the removal methods leave null; shrinking nulls
        // the dropped slots.
        if (newSize > count) {
            ensureCapacity(newSize);
        } else {
            for (int i = newSize; i < count; ++i) {
                data[i] = null;
            }
        }
        count = newSize;
    }

    public final synchronized int size() {
        return count;
    }
}
