package fr.torsator.ipag.sphere.jpa.util;

import java.io.InputStream;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceUtilities {
    private static final Logger LOG = LoggerFactory.getLogger(ResourceUtilities.class);


    /**
     * Resource to string conversion.
     *
     * @param clss class used to look up the resource
     * @param filePath resource path
     * @return the resource content, or an empty string on failure
    */
    public static String resourceToString(Class clss, String filePath) {
        String result = "";
        // A missing resource gives a null stream; the exception that follows is caught, so callers
        // get an empty string, never null.
        try (InputStream inputStream = clss.getResourceAsStream(filePath)) {
            result = ResourceUtilities.inputStreamToString(inputStream);
        } catch (Exception ex) {
            LOG.error("cannot open resource {} of {}", filePath, clss.getName());
        }
        return result;
    }

    /**
     * Convert a file input stream to a string.
     *
     * @param inputStream stream to read
     * @return the whole stream content
     */
    private static String inputStreamToString(InputStream inputStream) {
        // "\\A" matches only at the start of input, so one token holds the whole stream; an empty
        // stream yields "".
        try (Scanner scanner = new Scanner(inputStream).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
	    }
    }

}
