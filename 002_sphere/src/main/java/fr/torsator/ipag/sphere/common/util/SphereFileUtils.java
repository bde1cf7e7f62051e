package fr.torsator.ipag.sphere.common.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Map;

public class SphereFileUtils {
	
	private static final String COPY_SCRIPT_PATTERN = "%s_%s";
	private static final String FILE_NAME_PATTERN = "%s.%s";

	private static final MessageFormat FILE_NAME_FORMAT = new MessageFormat("{0}.{1}");

	public static long copy(InputStream in, Path target) throws IOException {
		// All three copy methods overwrite an existing target.
		return Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
	}
	
	public static Path copy(Path source, Path target) throws IOException {
		return Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
	}
	
	public static Path copy(File source, File target) throws IOException {
		return Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
	
	public static String addUrlParameters(String url, Map<String, Object> params) {
		
		if (url == null) return null;
		if (params == null || params.isEmpty())
			return url;
		
		// Picks "&" whenever the url already contains a "?": "x?a=1" gets "&k=v", while "x"
		// gets "?k=v".
		Boolean hasQuestionMark = url.contains("?");
		
		for (Map.Entry<String, Object> param : params.entrySet()) {
			try {
				// Only the value is URL-encoded, not the key; a null value throws
				// NullPointerException from toString(). After the first parameter every later one
				// uses "&".
				url += (hasQuestionMark ? "&" : "?") + param.getKey() + "=" + 
						URLEncoder.encode(param.getValue().toString(), "UTF-8");
				hasQuestionMark = true;
			} catch (UnsupportedEncodingException ex) {
				//NOT TO BE POSSIBLE
			}
		}
		
		return url;
	}
	

	/**
	 * Finds non-existing filename in the given parentPath, adding "_n" to prefix of filename before extension, n=1, 2, ...
	 * @param parentPath the parentPath to search path into
	 * @param fileName the fileName to be created
	 * 
	 * @return the corresponding path to a non-existing file in the given parentPath
	 */
	public static Path getNextAuthorizedFileName(Path parentPath, Path fileName) {
		
		Object[] prefixExtension = getPrefixExtension(fileName);
		
		return getNextAuthorizedFileName(parentPath, prefixExtension[0].toString(), prefixExtension[1].toString());
	}

	/**
	 * Finds non-existing filename in the given parentPath, adding "_n" to prefix of filename before extension, n=1, 2, ...
	 * @param parentPath the parentPath to search path into
	 * @param prefix the prefix of the fileName to be created
	 * @param extension the extension of the fileName to be created, blank if none
	 * 
	 * @return the corresponding path to a non-existing file in the given parentPath
	 */
	public static Path getNextAuthorizedFileName(Path parentPath, String prefix, String extension) {
		
		int i = 1;
		String tempFileName =  prefix; 
		// A blank extension gives a name without a dot; a null extension throws
		// NullPointerException.
		if (!extension.isBlank())
			tempFileName = String.format(FILE_NAME_PATTERN, tempFileName, extension);
		
		Path path = parentPath.resolve(tempFileName);

		// Tries the plain name first, then prefix_1, prefix_2 and so on: with run.sh and run_1.sh
		// present the result is run_2.sh. Only existence is checked; no file is created here.
		while (path.toFile().exists()) {
			tempFileName = String.format(COPY_SCRIPT_PATTERN, prefix, i++);
			if (!extension.isBlank())
				tempFileName = String.format(FILE_NAME_PATTERN, tempFileName, extension);
			
			path = parentPath.resolve(tempFileName);
		}
		
		return path;
	} 

	/**
	 * Finds the prefix and extension of a given path
	 * @param fileName the fileName to be analyzed
	 * 
	 * @return the prefix and extension, extension is empty (not blank) if no extension
	 */
	private static Object[] getPrefixExtension(Path fileName) {
		Object[] prefixExtension = new String[] {fileName.toString(), ""};
		try {
			// MessageFormat splits at the first dot: "run.tar.gz" gives prefix "run" and extension
			// "tar.gz"; a name without a dot fails to parse and keeps the whole name with an empty
			// extension.
			prefixExtension = FILE_NAME_FORMAT.parse(fileName.toString());
		} catch (ParseException ex) {
		}
		
		return prefixExtension;
	}

}
