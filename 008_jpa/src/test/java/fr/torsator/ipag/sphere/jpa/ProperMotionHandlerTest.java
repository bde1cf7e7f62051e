/*
 * Checks that a proper motion written by ProperMotionHandler in XML and then in JSON reads back
 * with the same RA and Dec in each format.
 */
package fr.torsator.ipag.sphere.jpa;

import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.jpa.entity.ProperMotion;
import fr.torsator.ipag.sphere.jpa.util.ProperMotionHandler;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class ProperMotionHandlerTest {

    private final ProperMotionHandler handler = ProperMotionHandler.getInstance();

    @Test
    void properMotionRoundTripsThroughXmlAndJson() throws Exception {
        // 1.5 and -2.25 are exact in binary float, so exact equality holds after a text round
        // trip.
        ProperMotion pm = new ProperMotion(1.5f, -2.25f);
        for (String format : new String[]{"xml", "json"}) {
            StringWriter out = new StringWriter();
            handler.marshal(format, pm, out);
            // The read goes through the same format string that was used for the write.
            ProperMotion read = handler.unmarshal(new StringReader(out.toString()), format);
            assertEquals(1.5f, read.getRa(), format);
            assertEquals(-2.25f, read.getDec(), format);
        }
    }
}
