/*
 * Walks entity tree nodes and, for each node of the chosen node type, attaches itself as a
 * decorator to that node's renderer when the subclass's shouldDecorate test passes, or detaches
 * itself when it fails. The same test is exposed through filter. The decorate methods rewrite
 * renderer text through a shared HTML MessageFormat, whose text, colour and weight fields can be
 * parsed back and changed one at a time. The Python recipe decorator shows the pattern: recipe
 * nodes whose name contains "python" are shown in blue.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.BreakableVisitor;
import fr.torsator.ipag.sphere.api.Filter;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DecoratorVisitor<N extends TreeRenderable> implements BreakableVisitor<EntityMutableTreeNode, Object>, Filter<EntityMutableTreeNode>, Decorator<EntityTreeCellRenderer> {

    private static final Logger LOG = LoggerFactory.getLogger(DecoratorVisitor.class);

    /**
     * Argument 0 is the text, 1 the CSS colour and 2 the font weight; for example, formatting
     * {"Run", "blue", "normal"} yields <html><div
     * style="color:blue;font-weight:normal">Run</div></html>.
     */
    private static final String DECORATE_HTML_PATTERN = "<html><div style=\"color:{1};font-weight:{2}\">{0}</div></html>";
    public static final HtmlMessageFormat DECORATE_HTML_FORMAT = new HtmlMessageFormat();

    private final Class<N> nodeType;
    private final Set<Integer> ids;

    public static final GitStatusRecipeDecoratorVisitor GIT_STATUS_RECIPE_DECORATOR = GitStatusRecipeDecoratorVisitor.INSTANCE;
    public static final SaveStatusRecipeDecoratorVisitor LOCAL_STATUS_RECIPE_DECORATOR = SaveStatusRecipeDecoratorVisitor.INSTANCE;
    
    /**
     * Matches recipe nodes whose name contains the lowercase word "python", case-sensitively, and
     * renders their text in blue at normal weight.
     */
    public static final DecoratorVisitor PYTHON_RECIPE_DECORATOR = new DecoratorVisitor<RecipeMutableTreeNode>(RecipeMutableTreeNode.class) {
        @Override
        boolean shouldDecorate(EntityMutableTreeNode filterable) {
            boolean shouldDecorate = filterable.getName().contains("python");
            return shouldDecorate;
        }

        @Override
        public void decorate(EntityTreeCellRenderer component) {
            // Wraps whatever text the renderer currently holds in the HTML pattern.
            String text = component.getText();
            component.setText(decorate(text));
        }

        @Override
        public String decorate(String text) {
            return DECORATE_HTML_FORMAT.format(new Object[]{text, "blue", "normal"});
        }

        @Override
        public String toString() {
            return "python recipe decorator";
        }
    };

    /**
     * Package-private constructor; nodeType fixes which node class visit and filter accept.
     */
    DecoratorVisitor(Class<N> nodeType) {
        this.nodeType = nodeType;
        this.ids = new HashSet<Integer>();
    }

    @Override
    public void visit(EntityMutableTreeNode visitable, Object arg) {
        // This is true only when the node is an instance of N or of a subclass of N. Other nodes
        // are skipped.
        if (this.nodeType.isInstance(visitable)) {
            @SuppressWarnings("unchecked")
            N entityNode = (N) visitable;
            // The else branch removes this decorator, so a repeated visit undoes it on nodes that
            // no longer match.
            if (filter(visitable)) {
                entityNode.getTreeRenderer().addDecorator(this);
            } else {
                entityNode.getTreeRenderer().removeDecorator(this);
            }
        }
    }
    
      /**
       * No argument and no early stop: this visitor never asks to break off a visit.
       */
      @Override
    public Object getArg(){
        return null;
    }

    @Override
    public boolean canBreakVisit() {
        return false; //no break state available
    }

    @Override
    public boolean filter(EntityMutableTreeNode filterable) {
        // The type check comes first, so shouldDecorate only ever sees nodes of type N; any other
        // node returns false.
        boolean needsDecoration = nodeType.isInstance(filterable) && shouldDecorate(filterable);
        return needsDecoration;
    }

    public boolean isActive() {
        return true;
    }

    /**
     * @param filterable the node to check
     * @return true if the given filterable should be decorated
     */
    abstract boolean shouldDecorate(EntityMutableTreeNode filterable);

    /**
     * MessageFormat over the HTML pattern that can also parse a formatted string back into its
     * three fields.
     */
    public static final class HtmlMessageFormat extends MessageFormat {

        private static final String DEFAULT_FONT_COLOR = "black";
        private static final String DEFAULT_FONT_WEIGHT = "normal";

        public HtmlMessageFormat() {
            super(DECORATE_HTML_PATTERN);
        }

        /**
         * Parses previousMessage and replaces only the colour and weight that are non-null. Text
         * not in the pattern's form makes parse throw ParseException and is instead wrapped whole
         * as field 0, with black or normal filling any missing value; for example,
         * updateFont("Run", "red", null) gives colour red and weight normal.
         */
        public String updateFont(final String previousMessage, final String fontColor, final String fontWeight) {
            try {
                Object[] parse = parse(previousMessage);
                if (fontColor != null) {
                    parse[1] = fontColor;
                }
                if (fontWeight != null) {
                    parse[2] = fontWeight;
                }
                return super.format(parse);
            } catch (ParseException ex) {
                return format(new Object[]{previousMessage, (fontColor == null) ? DEFAULT_FONT_COLOR : fontColor, (fontWeight == null) ? DEFAULT_FONT_WEIGHT : fontWeight});
            }
        }

        /**
         * A null weight keeps the parsed weight unchanged.
         */
        public String updateFont(final String previousMessage, final String fontColor) {
            return updateFont(previousMessage, fontColor, null);
        }

        /**
         * Keeps the colour and weight from the parsed message; unparsable input gets black and
         * normal.
         */
        public String updateContent(final String previousMessage, final String content) {
            try {
                Object[] parse = parse(previousMessage);
                parse[0] = content;
                return super.format(parse);
            } catch (ParseException ex) {
                return format(new Object[]{content, DEFAULT_FONT_COLOR, DEFAULT_FONT_WEIGHT});
            }
        }

        /**
         * Unlike the update methods, these setters and getContent let ParseException reach the
         * caller when the message does not match the pattern.
         */
        public String setFontColor(final String message, String fontColor) throws ParseException {
            Object[] parse = parse(message);
            parse[1] = fontColor;
            return format(parse);
        }

        public String setFontWeight(final String message, String fontWeight) throws ParseException {
            Object[] parse = parse(message);
            parse[2] = fontWeight;
            return format(parse);
        }

        public String setText(final String message, String text) throws ParseException {
            Object[] parse = parse(message);
            parse[0] = text;
            return format(parse);
        }

        /**
         * Returns field 0, the text inside the div.
         */
        public String getContent(final String message) throws ParseException {
            Object[] parse = parse(message);
            return parse[0].toString();
        }
    }

}
