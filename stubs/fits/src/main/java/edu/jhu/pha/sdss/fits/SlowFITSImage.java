/*
 * Stand-in for the sdss-fits library's SlowFITSImage: a FITSImage, built the same way. Written from the project's
 * callers only.
 */
package edu.jhu.pha.sdss.fits;

import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;

public class SlowFITSImage extends FITSImage {

    public SlowFITSImage(final Fits fits) throws FitsException {
        super(fits);
    }
}
