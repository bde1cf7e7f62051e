/*
 * Stand-in for the sdss-fits library's FITSImage: a gray BufferedImage of the first image HDU of a FITS file that
 * holds data (2 or more axes; plane 0 of a cube), read with nom-tam-fits. Raster row y is FITS data row y. Pixel
 * values are the physical data (BZERO/BSCALE applied, BLANK and NaN ignored) scaled linearly from min..max to the
 * gray range; rescale() re-maps them. Written from the project's callers only.
 */
package edu.jhu.pha.sdss.fits;

import java.awt.image.WritableRaster;
import java.lang.reflect.Array;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.ImageHDU;

public class FITSImage extends java.awt.image.BufferedImage {

    /** Linear scaling, the only scale method */
    public static final int SCALE_LINEAR = 0;

    /** Physical values by [row][column], NaN where there is no value */
    private final double[][] data;
    private final Histogram histogram;

    public FITSImage(final Fits fits) throws FitsException {
        this(fits, SCALE_LINEAR);
    }

    public FITSImage(final Fits fits, final int scaleMethod) throws FitsException {
        this(readImage(fits), scaleMethod);
    }

    private FITSImage(final Object[] image, final int scaleMethod) {
        super(((double[][]) image[0])[0].length, ((double[][]) image[0]).length, TYPE_BYTE_GRAY);
        this.data = (double[][]) image[0];
        this.histogram = new Histogram(data, (Integer) image[1]);
        rescale(histogram.getMin(), histogram.getMax(), scaleMethod);
    }

    /** @return {double[][] physical values, Integer BITPIX} of the first image HDU with data */
    private static Object[] readImage(final Fits fits) throws FitsException {
        for (BasicHDU<?> hdu : fits.read()) {
            final int[] axes = hdu.getAxes();
            if (!(hdu instanceof ImageHDU) || axes == null || axes.length < 2 || hdu.getKernel() == null) {
                continue;
            }
            Object plane = hdu.getKernel();
            while (((Object[]) plane)[0] instanceof Object[]) {
                plane = ((Object[]) plane)[0];
            }
            final int bitpix = hdu.getBitPix();
            final boolean hasBlank = bitpix > 0 && hdu.getHeader().containsKey("BLANK");
            final long blank = hasBlank ? hdu.getBlankValue() : 0;
            final Object[] rows = (Object[]) plane;
            final double[][] values = new double[rows.length][];
            for (int y = 0; y < rows.length; y++) {
                final int width = Array.getLength(rows[y]);
                values[y] = new double[width];
                for (int x = 0; x < width; x++) {
                    double raw = Array.getDouble(rows[y], x);
                    if (bitpix == 8 && raw < 0) {
                        raw += 256; // FITS bytes are unsigned
                    }
                    values[y][x] = hasBlank && raw == blank ? Double.NaN : hdu.getBZero() + hdu.getBScale() * raw;
                }
            }
            return new Object[] {values, bitpix};
        }
        throw new FitsException("no image HDU with data");
    }

    public Histogram getHistogram() {
        return histogram;
    }

    /** Re-maps the pixels so that data min..max fills the gray range, clipping outside (linear for every method) */
    public void rescale(final double min, final double max, final int scaleMethod) {
        final WritableRaster raster = getRaster();
        final double span = max - min;
        for (int y = 0; y < data.length; y++) {
            for (int x = 0; x < data[y].length; x++) {
                final double v = data[y][x];
                final double level = Double.isNaN(v) || span <= 0 ? 0 : Math.max(0, Math.min(1, (v - min) / span));
                raster.setSample(x, y, 0, (int) Math.round(level * 255));
            }
        }
    }
}
