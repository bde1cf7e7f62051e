package fr.torsator.ipag.sphere.api;

/**
 * List of data file formats with their media type.
 */
public enum DataFileFormat {

    /**
     * csv is labelled text/plain, and png only with the wildcard "*".
     */
    xml("application/xml"),
    json("application/json"),
    html("text/html"),
    csv("text/plain"),
    png("*");
    public final String mediaType;

    private DataFileFormat(String mediaType) {
        this.mediaType = mediaType;
    }
}
