/*
 * Stand-in for the sdss-fits library's imageio.FITSReaderSpi: the ImageIO service provider that reads a FITS
 * stream (recognised by its "SIMPLE  =" start) as a FITSImage, through nom-tam-fits. Written from the project's
 * callers only.
 */
package edu.jhu.pha.sdss.fits.imageio;

import edu.jhu.pha.sdss.fits.FITSImage;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;

public class FITSReaderSpi extends ImageReaderSpi {

    public FITSReaderSpi() {
        super("stand-in", "1.0", new String[] {"fits", "FITS"}, new String[] {"fits", "fit", "fts"},
                new String[] {"image/fits", "application/fits"}, Reader.class.getName(),
                new Class<?>[] {ImageInputStream.class}, null, false, null, null, null, null, false, null, null, null, null);
    }

    @Override
    public String getDescription(final Locale locale) {
        return "FITS image reader";
    }

    @Override
    public boolean canDecodeInput(final Object source) throws IOException {
        final ImageInputStream in = (ImageInputStream) source;
        final byte[] start = new byte[9];
        in.mark();
        try {
            in.readFully(start);
        } catch (EOFException e) {
            return false;
        } finally {
            in.reset();
        }
        return "SIMPLE  =".equals(new String(start, StandardCharsets.US_ASCII));
    }

    @Override
    public ImageReader createReaderInstance(final Object extension) {
        return new Reader(this);
    }

    /** Reads the single image of a FITS stream */
    static final class Reader extends ImageReader {

        private FITSImage image;

        Reader(final ImageReaderSpi spi) {
            super(spi);
        }

        @Override
        public void setInput(final Object input, final boolean seekForwardOnly, final boolean ignoreMetadata) {
            super.setInput(input, seekForwardOnly, ignoreMetadata);
            image = null;
        }

        @Override
        public int getNumImages(final boolean allowSearch) {
            return 1;
        }

        @Override
        public int getWidth(final int imageIndex) throws IOException {
            return read(imageIndex, null).getWidth();
        }

        @Override
        public int getHeight(final int imageIndex) throws IOException {
            return read(imageIndex, null).getHeight();
        }

        @Override
        public Iterator<ImageTypeSpecifier> getImageTypes(final int imageIndex) throws IOException {
            return Collections.singletonList(new ImageTypeSpecifier(read(imageIndex, null))).iterator();
        }

        @Override
        public IIOMetadata getStreamMetadata() {
            return null;
        }

        @Override
        public IIOMetadata getImageMetadata(final int imageIndex) {
            return null;
        }

        @Override
        public BufferedImage read(final int imageIndex, final ImageReadParam param) throws IOException {
            if (imageIndex != 0) {
                throw new IndexOutOfBoundsException("a FITS stream holds one image: " + imageIndex);
            }
            if (image == null) {
                final ImageInputStream in = (ImageInputStream) getInput();
                try {
                    image = new FITSImage(new Fits(new InputStream() {
                        @Override
                        public int read() throws IOException {
                            return in.read();
                        }

                        @Override
                        public int read(final byte[] b, final int off, final int len) throws IOException {
                            return in.read(b, off, len);
                        }
                    }));
                } catch (FitsException e) {
                    throw new IOException(e);
                }
            }
            return image;
        }
    }
}
