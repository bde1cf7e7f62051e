/*
 * Removes from a string every character that XML 1.0 does not allow, copying the rest unchanged,
 * in order, through a buffered writer into a string writer.
 */
package fr.torsator.ipag.sphere.object;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;

public class BeanUtil {
    
    public static String xmlSafeString(String in)
    {
        // A null input gives null, and an empty string gives an empty string.
        if (in == null) return null;
        
        StringWriter sw = new StringWriter();
        BufferedWriter bw = new BufferedWriter(sw);
        try {
            for (int i = 0; i < in.length(); i++)
            {
                char c = in.charAt(i);
                // Tab, line feed and carriage return are kept, but other control characters are
                // dropped. A surrogate is kept only as part of a proper pair, so a trailing lone
                // high surrogate is dropped.
                if (c == 0x0
                    || (c >= 0x1 && c <= 0x8)                
                    || c == 0xB
                    || c == 0xC
                    || (c >= 0xE && c <= 0x1F)
                    || c == 0xFFFF
                    || c == 0xFFFE
                    || (Character.isHighSurrogate(c) && (i + 1 >= in.length() || !Character.isLowSurrogate(in.charAt(i + 1))))
                    || (Character.isLowSurrogate(c) && (i == 0 || !Character.isHighSurrogate(in.charAt(i - 1)))))
                {
                    // Invalid for XML 1.0
                }
                else
                {
                    bw.write(c);
                }
            }
            // Closing flushes the buffer; without it, toString could miss characters still
            // buffered.
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return sw.toString();
    }
}
