package fr.torsator.ipag.sphere.client.util;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Subclasses implement compare by passing each object's string form, and any directory flags, to
 * compareFilename.
 */
public abstract class FilenameComparator <T> implements Comparator<T> {

	@Override
	/**
	 * Comparator for two filenames or other objects compared through their string form
	 * 
	 * @param o1
	 * @param o2
	 * @return
	 */
    abstract public int compare(T o1, T o2);

    /** 
	 * Generic comparator : try to determine if there's a number in the filenames
	 * i.e for observing sequence image. 
	 * 
	 * @param o1
	 * @param o2
	 * @return
	 */
	public int compareFilename(String o1, String o2) {
		return compareFilename(o1, o2, false, false);
	}
	
	public int compareFilename(String o1, String o2, Boolean dir1, Boolean dir2) {
		// Directories sort before files only when both flags are non-null; a null flag skips this
		// step.
		if(dir1 != null && dir2 != null) {
			if(dir1 && !dir2) {
				return -1;
			} else if(!dir1 && dir2) {
				return 1;
			}
		}
		
		if(o1 == null)  {
			return -1;
		} else if(o2 == null) {
			return 1;
		}
		
		/* If both filenames look like imagexx.ext or fooxx.something 
		 *  (ie contains numbers but mot YYYY-MM-DD)
		 */
		if(o1.matches(".*\\d.*") && o2.matches(".*\\d.*") 
				&& !o1.matches("\\d{2,4}-\\d{1,2}-\\d{1,2}")
				&& !o2.matches("\\d{2,4}-\\d{1,2}-\\d{1,2}")) {
			/* Remove sames characters numbers */
			Integer offset = 0;
			// offset counts the shared leading characters, e.g. "img9.fits" vs "img10.fits" gives
			// 3, leaving "9.fits" and "10.fits" to compare as 9 < 10; it then backs up to the start
			// of a shared digit run ("img19" vs "img109" compares 19 with 109). When o2 is a prefix
			// of o1 the offset drops back to 0.
			for (int i = 0 ; i < o1.length() ; i++) {
		    	if(i >= o2.length()) {
		    		offset = 0;
		    		break;
		    	}
		    	if(o1.charAt(i) != o2.charAt(i)) {
		    		break;
		    	}
		    	offset++;
		    }		   
		    /* If names looks identicals */
		    if(offset == o1.length() && offset == o2.length()) {
		    	return 0;
		    }
		    while (offset > 0 && Character.isDigit(o1.charAt(offset - 1))) offset--;
		    
		    /* number extraction for o1 & o2 */
			Pattern patternExtractInteger = Pattern.compile("^([0-9]+).*$", Pattern.CASE_INSENSITIVE);
			Matcher m1 = patternExtractInteger.matcher(o1.toString().substring(offset));
			Matcher m2 = patternExtractInteger.matcher(o2.toString().substring(offset));
			if(m1.matches() && m2.matches()){
				try {
					// A digit run too long for an int throws NumberFormatException, and the
					// comparison falls back to plain text.
					Integer int1 = Integer.parseInt(m1.group(1));
					Integer int2 = Integer.parseInt(m2.group(1));
					if(int1 < int2) {
						return -1;
					} else if(int1 > int2) {
						return 1;
					}
				} catch(NumberFormatException e) {					
					/* Pass : no number detected */
				}
			}
		}	
		// Fallback for names without numbers, date-like names, or suffixes not starting with a
		// digit.
		return o1.toString().compareToIgnoreCase(o2.toString());
	}
}
