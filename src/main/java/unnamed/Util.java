/*
 * Static helpers: byte-array conversions built on data streams, date and time formatting, a CRC-16
 * checksum, zero-padded numbers, and in-place quicksorts for Comparer-ordered object arrays and
 * for int arrays. The formatting methods share one static Calendar and Date, and sortInts uses
 * static sort state, so those methods are synchronized.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public final class Util {

    private static Calendar calendar = Calendar.getInstance();
    private static Date date = new Date();
    /**
     * Case-insensitive, as built in the static block.
     */
    public static final Comparer stringComparer;

    static {
        new DoubleComparator();
        new StringComparer(false);
        stringComparer = new StringComparer(true);
    }

    /**
     * writeUTF puts a two-byte length before Java's modified UTF-8 bytes, and fromUtfBytes reads
     * the same form back; an encoding longer than 65535 bytes throws.
     */
    public static byte[] toUtfBytes(String s) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(s);
        return baos.toByteArray();
    }

    public static String fromUtfBytes(byte[] abyte0) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(abyte0);
        DataInputStream dis = new DataInputStream(bais);
        return dis.readUTF();
    }

    /**
     * Four bytes, most significant first; bytesToInt reads them back and ignores anything after
     * the fourth.
     */
    public static byte[] intToBytes(int i) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeInt(i);
        return baos.toByteArray();
    }

    public static int bytesToInt(byte[] abyte0) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(abyte0);
        DataInputStream dis = new DataInputStream(bais);
        return dis.readInt();
    }

    /**
     * Eight bytes, most significant first, mirrored by bytesToLong.
     */
    public static byte[] longToBytes(long l) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeLong(l);
        return baos.toByteArray();
    }

    public static long bytesToLong(byte[] abyte0) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(abyte0);
        DataInputStream dis = new DataInputStream(bais);
        return dis.readLong();
    }

    /**
     * Gives day.month.year hour:minute, padding the month and minute to two digits but not the day
     * and hour. substring(2, 4) keeps the third and fourth digits of the year, so the year must
     * have at least four digits. Fields follow the default time zone of Calendar.getInstance.
     */
    public static synchronized String formatDateTime(long value) {
        String month = new String();
        int imonth = 0;
        int minute = 0;
        String smin = new String();
        String syear = new String();
        date.setTime(value);
        calendar.setTime(date);
        imonth = calendar.get(Calendar.MONTH) + 1;
        if (imonth < 10) {
            month = "0" + imonth;
        } else {
            month = "" + imonth;
        }
        minute = calendar.get(Calendar.MINUTE);
        if (minute < 10) {
            smin = "0" + minute;
        } else {
            smin = "" + minute;
        }
        syear = String.valueOf(calendar.get(Calendar.YEAR)).substring(2, 4);
        return calendar.get(Calendar.DATE) + "." + month + "." + syear + " "
                + calendar.get(Calendar.HOUR_OF_DAY) + ":" + smin;
    }

    public static synchronized String formatDate(long value) {
        String month = new String();
        int imonth = 0;
        String syear = new String();
        date.setTime(value);
        calendar.setTime(date);
        imonth = calendar.get(Calendar.MONTH) + 1;
        if (imonth < 10) {
            month = "0" + imonth;
        } else {
            month = "" + imonth;
        }
        syear = String.valueOf(calendar.get(Calendar.YEAR)).substring(2, 4);
        return calendar.get(Calendar.DATE) + "." + month + "." + syear;
    }

    /**
     * 24-hour time with hour, minute and second each padded to two digits; 9, 5 and 30 give
     * "09:05:30".
     */
    public static synchronized String formatTime(long l) {
        date.setTime(l);
        calendar.setTime(date);
        int ihour = calendar.get(Calendar.HOUR_OF_DAY);
        int iminute = calendar.get(Calendar.MINUTE);
        int isecond = calendar.get(Calendar.SECOND);
        String ssecond;
        String sminute;
        String shour;
        if (ihour < 10) {
            shour = "0" + ihour;
        } else {
            shour = "" + ihour;
        }
        if (iminute < 10) {
            sminute = "0" + iminute;
        } else {
            sminute = "" + iminute;
        }
        if (isecond < 10) {
            ssecond = "0" + isecond;
        } else {
            ssecond = "" + isecond;
        }
        return shour + ":" + sminute + ":" + ssecond;
    }

    /**
     * Writes the values in braces, separated by a comma and a space: {1, 2} for two elements and
     * {} for an empty array.
     */
    public static String intArrayToString(int[] array) {
        String s = null;
        try {
            s = "{";
            for (int i = 0; i < array.length; i++) {
                if (i > 0) {
                    s += ", ";
                }
                s += Integer.toString(array[i]);
            }
            s += "}";
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * Starts from 65535. For each byte it shifts right eight times, XORing in 40961 whenever the
     * bit shifted out is 1, so bits are taken lowest first. Empty data returns 65535.
     */
    public static final int crc16(byte[] data) {
        int crc = 65535;
        for (int pos = 0; pos < data.length; pos++) {
            // Bytes are sign-extended here. A negative byte sets the upper bits of crc, which the
            // unsigned shifts then carry back into the low 16 bits.
            crc ^= data[pos];
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1) == 1) {
                    crc = crc >>> 1 ^ 40961;
                } else {
                    crc >>>= 1;
                }
            }
        }

        return crc & 65535;
    }

    /**
     * Writes the absolute value with at least three digits, zero-padded, right-aligned in the
     * first width characters of the buffer (the digits and the sign). The buffer grows when it is
     * shorter than width. For example, 7 becomes "007" and -42 becomes "-042".
     */
    public static final void appendPaddedLong(StringBuffer buffer, long value) {
        boolean negative = value < 0L;
        long magnitude = Math.abs(value);
        int digits = 1;
        long power = 1L;
        // Counts decimal digits. Dividing instead of multiplying keeps power within the long range.
        while (magnitude / power >= 10L) {
            power *= 10L;
            digits++;
        }

        digits = Math.max(3, digits);
        int width = digits + (negative ? 1 : 0);
        if (buffer.length() < width) {
            buffer.setLength(width);
        }
        // Digits are written from index width - 1 backwards; for 42 padded to three digits, '2',
        // '4' and '0' land at indexes 2, 1 and 0.
        width--;
        for (; digits-- > 0; magnitude /= 10L) {
            buffer.setCharAt(width--, (char) (48L + magnitude % 10L));
        }
        if (negative) {
            buffer.setCharAt(0, negative ? '-' : '+');
        }
    }

    /**
     * Sorts the whole array in place; an empty array gives an empty range and is left alone.
     */
    public static void sort(Object aobj[], Comparer comparer) {
        quickSort(aobj, 0, aobj.length - 1, comparer);
    }

    /**
     * Sorts only the first i elements and leaves the rest untouched.
     */
    public static void sortPrefix(Object aobj[], Comparer comparer, int i) {
        quickSort(aobj, 0, i - 1, comparer);
    }

    /**
     * Partitions around the first element of the range. One scan moves up past smaller elements
     * and the other down past larger ones, and each stopped pair is swapped. When the scans meet,
     * the pivot is swapped into k1; the left part is sorted by recursion and the right part by the
     * next loop pass. Equal elements stop both scans, so the order is not stable. {3, 1, 2}
     * becomes {2, 1, 3}, then {1, 2, 3}.
     */
    private static void quickSort(Object aobj[], int i, int j, Comparer comparer) {
        while (j > i) {
            Comparer comparer1 = comparer;
            int lo = i;
            Object aobj1[] = aobj;
            int l = lo;
            int k1 = j + 1;
            Object pivot = aobj1[lo];
            while (true) {
                l++;
                // The l != j and k1 != lo checks keep the scans inside the range when the pivot is
                // the largest or smallest element.
                if (isLess(aobj1[l], pivot, comparer1) && l != j) {
                    continue;
                }
                do {
                    k1--;
                } while (isLess(pivot, aobj1[k1], comparer1) && k1 != lo);
                if (l >= k1) {
                    swap(aobj1, lo, k1);
                    quickSort(aobj, i, k1 - 1, comparer);
                    i = k1 + 1;
                    break;
                }
                swap(aobj1, l, k1);
            }
        }

    }

    private static boolean isLess(Object obj, Object obj1, Comparer comparer) {
        return comparer.compare(obj, obj1) < 0;
    }

    private static void swap(Object aobj[], int i, int j) {
        Object obj = aobj[i];
        aobj[i] = aobj[j];
        aobj[j] = obj;
    }

    /**
     * Sorts into ascending order in place and ignores null and empty arrays. The array is held in
     * sortValues only during the sort. With descending true, compareInts(i, j) <= 0 means i <= j.
     */
    public static synchronized void sortInts(int[] arr) {
        if (arr == null || arr.length == 0) {
            return;
        }
        sortValues = arr;
        descending = true;
        quickSortInts(0, arr.length - 1);
        sortValues = null;
    }

    // Compares the two scan positions, not the values stored there
    private static int compareInts(int i, int j) {
        int x;
        if (descending) {
            x = i - j;
        } else {
            x = j - i;
        }
        return x;
    }

    /**
     * Partitions around the value at the middle index; lo + (hi - lo) / 2 keeps lo + hi from
     * overflowing. i skips values below the pivot and j skips values above it; each stopped pair
     * is swapped and both move on until i passes j. Both halves are then sorted by recursion. For
     * {3, 1, 2} the pivot 1 gives {1, 3, 2}, and then {3, 2} becomes {2, 3}.
     */
    private static void quickSortInts(int lo, int hi) {
        int mid;
        int i = lo;
        int j = hi;
        mid = sortValues[(lo + (hi - lo) / 2)];
        do {
            if (compareInts(i, j) <= 0) {
                while (sortValues[i] < mid) {
                    i++;
                }
                while (sortValues[j] > mid) {
                    j--;
                }
                if (compareInts(i, j) <= 0) {
                    int t = sortValues[j];
                    sortValues[j] = sortValues[i];
                    sortValues[i] = t;
                    i++;
                    j--;
                }
            } else {
                break;
            }
        } while (true);
        if (lo < j) {
            quickSortInts(lo, j);
        }
        if (i < hi) {
            quickSortInts(i, hi);
        }
    }

    private static int[] sortValues;
    private static boolean descending;
}
