/*
 * Stand-in for the sdss-fits library's Histogram: min, max and range of an image's data (in data units), and a
 * histogram of the data scaled linearly from min..max to 0..dataRange, where dataRange = 2^b - 1 with b = BITPIX
 * for integer data and |BITPIX|/2 for floating point data. Written from the project's callers only.
 */
package edu.jhu.pha.sdss.fits;

public class Histogram {

    private static final int MAX_BINS = 65536;

    private final double min;
    private final double max;
    private final double dataRange;
    private final double binWidth;
    private final long[] counts;
    private long total;

    Histogram(final double[][] data, final int bitpix) {
        double lo = Double.POSITIVE_INFINITY;
        double hi = Double.NEGATIVE_INFINITY;
        for (double[] row : data) {
            for (double v : row) {
                if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                    lo = Math.min(lo, v);
                    hi = Math.max(hi, v);
                }
            }
        }
        this.min = lo <= hi ? lo : 0;
        this.max = lo <= hi ? hi : 0;
        this.dataRange = Math.pow(2, bitpix < 0 ? -bitpix / 2 : bitpix) - 1;
        this.counts = new long[(int) Math.min(MAX_BINS, dataRange + 1)];
        this.binWidth = (dataRange + 1) / counts.length;
        for (double[] row : data) {
            for (double v : row) {
                if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                    final double scaled = max > min ? (v - min) / (max - min) * dataRange : 0;
                    counts[(int) Math.min(counts.length - 1, scaled / binWidth)]++;
                    total++;
                }
            }
        }
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getRange() {
        return max - min;
    }

    /** @return the interval of 0..dataRange holding the given fraction of the pixels, with equal tails outside */
    public Bounds calculateBounds(final double fraction) {
        final double tail = (1 - fraction) / 2 * total;
        int low = 0;
        long below = 0;
        while (low < counts.length - 1 && below + counts[low] <= tail) {
            below += counts[low++];
        }
        int high = counts.length - 1;
        long above = 0;
        while (high > low && above + counts[high] <= tail) {
            above += counts[high--];
        }
        return new Bounds(low * binWidth, Math.min(dataRange, (high + 1) * binWidth - 1));
    }

    /** An interval of the scaled data */
    public static class Bounds {
        public final double low;
        public final double high;

        Bounds(final double low, final double high) {
            this.low = low;
            this.high = high;
        }

        @Override
        public String toString() {
            return "[" + low + ", " + high + "]";
        }
    }
}
