package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.awt.Color;
import java.text.MessageFormat;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * une {@link RendererConstants} est une interface contenant les constantes
 * de formattage requises par les {@link TreeCellRenderer}s de cette application
 *
 */
public interface RendererConstants {

	/**
	 * a border for renderer
	 */
	static final Border RENDERER_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);
	/**
	 * defaut style applied to entity name reudering
	 */
	static final String DEFAULT_STYLE_VALUE = "";
	/**
	 * main style applied to entity name reudering
	 */
	final static String MAIN_STYLE_VALUE = "color:blue;font-weight:bold"; 
	
	// --------------------------------------------------------------------------------------------- format for rendering
	/**
	 * html pattern used by {@link RendererMessageFormat} instances for
	 * the representation of an entity: index ({0}) followed by name ({1})
	 */
	final static String INDEX_NAME_HTML_PATTERN = "<html><table cellspacing=\"0\" cellpadding=\"0\"><tr style=\"vertical-align:bottom;%s\"><td width=\"35\" color=\"gray\" style=\"font-family:'Courier New';text-align:right;\">{0}</td><td style=\"font-family:'verdana';padding:0px 10px 0px 3px\">{1}</td></tr></table></html>";


	/**
	 * html pattern used by {@link RendererMessageFormat} instances for
	 * the representation of an entity: name ({1}) followed by index ({0})
	 */
	final static String NAME_INDEX_HTML_PATTERN = "<html><p style=\"font-family:'verdana';%s\">{1} <span style=\"color:'gray';font-family:'Courier New'\">({0})</span></p></html>";

	// --------------------------------------------------------------------------------------------- colors for the git status
	/**
	 * color of a file node for git status {@link Status#getAdded()}
	 */
	public static final Color GIT_STATUS_ADDED_COLOR = Color.green;
	
	/**
	 * color of a file node for git status {@link Status#getChanged()}
	 */
	public static final Color GIT_STATUS_CHANGED_COLOR = Color.blue;

	/**
	 * color of a file node for git status {@link Status#getRemoved()}
	 */
	public static final Color GIT_STATUS_REMOVED_COLOR = Color.orange;
	
	/**
	 * color of a file node for git status {@link Status#getMissing()}
	 */
	public static final Color GIT_STATUS_MISSING_COLOR = Color.orange;
	
	/**
	 * color of a file node for git status {@link Status#getModified()}
	 */
	public static final Color GIT_STATUS_MODIFIED_COLOR = Color.blue;
	
	/**
	 * color of a file node for git status {@link Status#getUntracked()}
	 */
	public static final Color GIT_STATUS_UNTRACKED_COLOR = Color.green;
	
	/**
	 * color of a file node for git status {@link Status#getConflicting()}
	 */
	public static final Color GIT_STATUS_CONFLICTING_COLOR = Color.red;

	
	// --------------------------------------------------------------------------------------------- hints for the git status
	
	/**
	 * tooltip of a file node for git status {@link Status#getAdded()}
	 */
	public static final String GIT_STATUS_ADDED_HINT = "added on git";
	
	/**
	 * tooltip of a file node for git status {@link Status#getChanged()}
	 */
	public static final String GIT_STATUS_CHANGED_HINT = "changed on git";

	/**
	 * tooltip of a file node for git status {@link Status#getRemoved()}
	 */
	public static final String GIT_STATUS_REMOVED_HINT = "removed on git";
	
	/**
	 * tooltip of a file node for git status {@link Status#getMissing()}
	 */
	public static final String GIT_STATUS_MISSING_HINT = "missing on git";
	
	/**
	 * tooltip of a file node for git status {@link Status#getModified()}
	 */
	public static final String GIT_STATUS_MODIFIED_HINT = "modified on git";
	
	/**
	 * tooltip of a file node for git status {@link Status#getUntracked()}
	 */
	public static final String GIT_STATUS_UNTRACKED_HINT = "untracked on git";
	
	/**
	 * tooltip of a file node for git status {@link Status#getConflicting()}
	 */
	public static final String GIT_STATUS_CONFLICTING_HINT = "in confict on git";

	
	/**
	 * get the color name
	 * @param c 
	 * @return an Optional string containing the color name or empty if fails
	 */
	public static Optional<String> colorName(Color c) {
		
		String colorName = null;
		
		// Color declares each constant in two spellings, such as red and RED. Lowercasing the name
		// makes either match return the same result, for example Color.blue gives "blue".
		for (java.lang.reflect.Field f : Color.class.getDeclaredFields()) {
			if (f.getType().equals(Color.class)) {
				try {
					// equals compares RGB and alpha values, so new Color(0, 0, 255) also matches
					// blue. A null c never matches. Fields that cannot be read are skipped by the
					// catch.
					if (f.get(null).equals(c)) {
						colorName = f.getName().toLowerCase();
						break;
					}
				} catch (IllegalArgumentException | IllegalAccessException e) {
					// invalid type check
				}
			}
		}
		// Empty when no Color constant has the same value, for example new Color(1, 2, 3).
		return Optional.ofNullable(colorName);
	}

	/**
	 * a specific {@link MessageFormat} for the need to have 2 differents format pattern
	 * when an object is either main or not. At instanciation, a pattern need to be provided
	 * to let the instance set up correctly. then, each time a format is requested, the caller
	 * have to specify if the need format corresponds to a main object or not. if it is not main,
	 * the object will be formatted using a defaut {@link MessageFormat}.
	 * otherwise (ie main specification), using a MessageFormat which formats the object
	 * with {@link RendererConstants#MAIN_STYLE_VALUE} style attribute.
	 * both formats are created once at instanciation and reused for each call.
	 *
	 */
	static class RendererMessageFormat 
	extends MessageFormat {

		/**
		 * The main variant differs only by the style filled into the pattern's %s.
		 */
		private final MessageFormat whenMainMessageFormat;

		public RendererMessageFormat(String pattern) {
			
			// String.format fills the single %s and leaves the {0} and {1} MessageFormat
			// placeholders alone. A pattern with any other % sequence would make String.format
			// throw.
			super(String.format(pattern, RendererConstants.DEFAULT_STYLE_VALUE));
			
			whenMainMessageFormat = new MessageFormat(String.format(pattern, MAIN_STYLE_VALUE));
		}

		/**
		 * args[0] is the index and args[1] is the name. With the name-index pattern, {3, "flat"}
		 * gives "flat (3)", in blue bold when isMain is true.
		 */
		public String format(Object[] args, boolean isMain) {
			
			return isMain? whenMainMessageFormat.format(args) : super.format(args);
		}
	}


}
