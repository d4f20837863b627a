/*
 * Sorts an array of Node objects in place with a stable top-down merge sort. Each recursion level
 * swaps the roles of the array and a copy, and ranges shorter than 7 are sorted by insertion.
 */
package unnamed;

/**
 * Merge sort for Node objects
 */
public final class MergeSort
{
	/**
	 * Sorts the array in place
	 */
    public static void sort(Object src[])
    {
        Object dest[] = new Object[src.length];
        for (int i = 0; i < src.length; i++) {
            dest[i] = src[i];
        }
        // Both arrays must start with the same contents, because each recursion level reads from
        // one and writes into the other.
        mergeSort(dest, src, 0, src.length, 0);
    } // sort

	/**
	 * Sorts
	 */
    private static void mergeSort(Object src[], Object dest[], int low, int high, int off)
    {
        int length = high - low;
        // insertion sort on small ranges
        if (length < 7) {
            for (int i = low; i < high; i++) {
                for (int j = i; j > low && ((Node)dest[j - 1]).compareTo(dest[j]) > 0; j--) {
                    Object tmp = dest[j];
                    dest[j] = dest[j - 1];
                    dest[j - 1] = tmp;
                }
            } // for i
            return;
        }
        int destLow  = low;
        int destHigh = high;
        // off is 0 from sort and is only negated on recursion, so source and target indexes
        // coincide.
        low += off;
        high += off;
        int mid = (low + high) >>> 1;
        mergeSort(dest, src, low, mid, -off);
        mergeSort(dest, src, mid, high, -off);
        if (((Node)src[mid - 1]).compareTo(src[mid]) <= 0) {
            System.arraycopy(src, low, dest, destLow, length);
            return;
        }
        int p = low;
        int q = mid;
        for (int i = destLow; i < destHigh; i++) {
            // Taking the left element on ties keeps equal elements in their original order.
            if (q >= high || (p < mid && ((Node)src[p]).compareTo(src[q]) <= 0)) { // merge comparison
                dest[i] = src[p++];
            } else {
                dest[i] = src[q++];
            }
        }
    } // mergeSort
} // class
