/*
 * Marks recipe tree cells whose names were registered as unsaved by showing their text in bold.
 * One shared instance holds a set of names that addUnsaved and removeUnsaved keep current. Each
 * decorate call looks up the cell's name or, for a plain string, the content extracted from its
 * HTML.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveStatusRecipeDecoratorVisitor extends DecoratorVisitor<RecipeMutableTreeNode> {
    private static final Logger LOG = LoggerFactory.getLogger(SaveStatusRecipeDecoratorVisitor.class);
    public static final SaveStatusRecipeDecoratorVisitor INSTANCE = new SaveStatusRecipeDecoratorVisitor();

    /**
     * Keys are stored with a trailing "/" and lookups add the same suffix, so addUnsaved("a")
     * stores "a/" and a lookup of "a" finds it.
     */
    private final Set<String> unsavedNodeNames = new HashSet<String>();
    private final static Random R = new Random();
    @SuppressWarnings("unchecked")
    SaveStatusRecipeDecoratorVisitor() {
        super(RecipeMutableTreeNode.class);
    }

    @Override
    boolean shouldDecorate(EntityMutableTreeNode filterable) {
        return true;
    }
    
    @Override
    public void decorate(EntityTreeCellRenderer component) {
        String text = decorate(component.getName(),  component.getText());
        component.setText(text);
    }
    
    @Override
    public String decorate(String text) {
        String content = text;
        try{
            content = DECORATE_HTML_FORMAT.getContent(text);
        }catch(Exception e){ }
        return decorate(content, text);
    }
    
    private String decorate(String path, String text){
        String tempPath = path+"/";
        String updateFont = text;
        if(unsavedNodeNames.contains(tempPath)){
            // The original text, not the lookup key, is passed to updateFont, so the bold applies
            // to what the cell already shows.
            updateFont = DECORATE_HTML_FORMAT.updateFont(text, null, "bold");
        }
        return updateFont;
    }
    
    @Override
    public String toString(){
        return "save status recipe decorator";
    }

    public void addUnsaved(String unsaved) {
        unsavedNodeNames.add(unsaved+"/");
    }

    public void removeUnsaved(String unsaved) {
        unsavedNodeNames.remove(unsaved+"/");
    }
    
}
