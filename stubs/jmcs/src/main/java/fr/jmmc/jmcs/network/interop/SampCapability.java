/*
 * Stand-in for the jmcs library's SampCapability: the SAMP message types an action can send. Written from the
 * project's callers only.
 */
package fr.jmmc.jmcs.network.interop;

public enum SampCapability {
    /** SAMP mtype image.load.fits */
    LOAD_FITS_IMAGE("image.load.fits");

    private final String mType;

    SampCapability(final String mType) {
        this.mType = mType;
    }

    public String mType() {
        return mType;
    }
}
