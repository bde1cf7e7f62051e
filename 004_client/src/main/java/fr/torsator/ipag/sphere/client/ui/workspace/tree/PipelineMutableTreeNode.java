/*
 * Tree node for a pipeline that groups its recipes under one instrument node per instrument. Each
 * add overload finds or creates the instrument node in instrumentNodes and hands the recipe to it.
 * It then attaches that instrument node under this pipeline whenever it is not already a child.
 * clear and getAllElements walk the same map, so the map, not the child list, is the full record
 * of instrument nodes. The node also classifies its version as current or deprecated, and it
 * passes filtering only while it has children.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.Instrument;
import fr.torsator.ipag.sphere.jpa.entity.Pipeline;
import fr.torsator.ipag.sphere.jpa.entity.Recipe;
import fr.torsator.ipag.sphere.jpa.entity.Workflow;

import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

public final class PipelineMutableTreeNode extends EntityMutableTreeNode<Pipeline>
        implements TreeRenderable, NodeContainer, RecipeContainerWorkspaceChildNode 
{
    /**
     * Only argument index 1 of whatever is formatted with getToStringFormat shows in the text.
     */
    private final static String TO_STRING_PATTERN = "{1}";

    /**
     * Compared part by part, numerically where both parts are digits. For example, "0.14.2" sorts
     * before this and counts as deprecated.
     */
    private final static String OLDEST_VERSION = "0.15.0";

    private final static MessageFormat TO_STRING_FORMAT = new MessageFormat(TO_STRING_PATTERN);

    /**
     * Built after the superclass constructor has run, so toString already has the entity; the text
     * is replaced on every render anyway.
     */
    private final PipelineMutableTreeRenderer renderer = new PipelineMutableTreeRenderer(this.toString());

    /**
     * Keyed by Instrument entity, so reuse depends on Instrument's equals and hashCode. An entry
     * is stored before insertion is tried, so it remains even if the instrument node is never
     * attached.
     */
    private final Map<Instrument, InstrumentMutableTreeNode> instrumentNodes = new HashMap<>();

    protected PipelineMutableTreeNode(Pipeline pipeline, SortAction.Sorter sorter, Filter filter) {
        super(pipeline, sorter, filter);
    }

    @Override
    public DecorableTreeCellRenderer getTreeRenderer() {
        return renderer;
    }

    @Override
    protected MessageFormat getToStringFormat() {
        return TO_STRING_FORMAT;
    }

    @Override
    public boolean canContain(Object node) {
        return false;
    }

    @Override
    public boolean canDelete() {
        boolean canDelete = false;
        return canDelete;
    }

    @Override
    public boolean containsChild(Indexed id) {
        return false;
    }

    /**
     * The recipe is added to the instrument node before that node is attached, so its subtree is
     * complete when it enters this pipeline.
     */
    protected RecipeMutableTreeNode add(Recipe r) {
        Instrument instrument = r.getInstrumentId();
        InstrumentMutableTreeNode instrumentNode = null;
        if (instrumentNodes.containsKey(instrument)) {
            instrumentNode = instrumentNodes.get(instrument);
        } else {
            instrumentNode = new InstrumentMutableTreeNode(instrument, getSorter(), getFilter());
            instrumentNodes.put(instrument, instrumentNode);
        }
        RecipeMutableTreeNode recipeNode = instrumentNode.add(r);
        // Checking the parent rather than the map means an instrument node that insert rejected
        // earlier is tried again on each later add.
        if (instrumentNode.getParent() != this) {
            try {
                this.insert(instrumentNode);
            } catch (FilteredNodeException | IllegalArgumentException e) {
            } catch (Exception ex) {
                // Other failures are logged, and the method still returns the recipe node.
                LOG.error(String.format("unexpected error when inserting instrument node %s into %s: %s", 
                        instrumentNode.getName(), this.getName(), ex.getMessage()), ex);
            }
        }
        return recipeNode;
    }

    /**
     * Same lookup and attach steps as add(Recipe), but the recipe is registered with its workflow
     * and step on the instrument node.
     */
    protected RecipeMutableTreeNode add(Workflow workflow, Recipe r, short step) {
        Instrument instrument = r.getInstrumentId();
        InstrumentMutableTreeNode instrumentNode = null;
        if (instrumentNodes.containsKey(instrument)) {
            instrumentNode = instrumentNodes.get(instrument);
        } else {
            instrumentNode = new InstrumentMutableTreeNode(instrument, getSorter(), getFilter());
            instrumentNodes.put(instrument, instrumentNode);
        }
        RecipeMutableTreeNode recipeNode = instrumentNode.add(workflow, r, step);
        if (instrumentNode.getParent() != this) {
            try {
                this.insert(instrumentNode);
            } catch (FilteredNodeException | IllegalArgumentException e) {
            } catch (Exception ex) {
                LOG.error(String.format("unexpected error when inserting instrument node %s into %s: %s", 
                        instrumentNode.getName(), this.getName(), ex.getMessage()), ex);
            }
        }
        return recipeNode;
    }

    /**
     * Does nothing and returns false; a pipeline cannot be made main.
     */
    @Override
    public boolean setMain(boolean isMain) {
        return false;
    }

    /**
     * True when the stored text parses as true (Boolean.valueOf ignores case and gives false for
     * null or other text), or when the version equals "production". The version must not be null.
     */
    public boolean isCurrentVersion() {
        String currentVersionValue = this.getEntity().getIsCurrentVersion();
        boolean isCurrentVersion = Boolean.valueOf(currentVersionValue);
        isCurrentVersion |= this.getEntity().getVersion().equals("production");
        return isCurrentVersion;
    }

    /**
     * Example: "0.9.3" against "0.15.0" gives 0 = 0, then 9 < 15 numerically, so it is deprecated
     * even though "9" sorts after "15" as text. "production" is not deprecated: its first part is
     * compared by text with "0", and 'p' sorts after '0'.
     */
    public boolean isDeprecated() {
        String version = this.getEntity().getVersion();
        return compareVersions(version, OLDEST_VERSION) < 0;
    }

    /**
     * Splits both strings on dots and compares part by part. Two all-digit parts are compared as
     * BigInteger, so long numbers cannot overflow. Any other pair is compared with
     * String.compareTo. The first difference decides the result.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.min(pa.length, pb.length); i++) {
            int c;
            if (pa[i].matches("\\d+") && pb[i].matches("\\d+")) {
                c = new BigInteger(pa[i]).compareTo(new BigInteger(pb[i]));
            } else {
                c = pa[i].compareTo(pb[i]);
            }
            if (c != 0) {
                return c;
            }
        }
        // All shared parts are equal, so the longer version wins. For example, "0.15" sorts before
        // "0.15.0".
        return Integer.compare(pa.length, pb.length);
    }

    /**
     * Each instrument node is cleared first, then the map and the children are emptied, so the
     * next add builds fresh instrument nodes.
     */
    protected void clear() {
        for (InstrumentMutableTreeNode n : instrumentNodes.values()) {
            n.clear();
        }
        instrumentNodes.clear();
        this.removeAllChildren();
    }

    /**
     * Reads every instrument node in the map, attached or not; the HashSet drops recipes that are
     * equal under Recipe's equals.
     */
    @Override
    public Collection<Recipe> getAllElements() {
        Set<Recipe> allElements = new HashSet<>();
        for (InstrumentMutableTreeNode n : instrumentNodes.values()) {
            allElements.addAll(n.getAllElements());
        }
        return allElements;
    }

    /**
     * Returns null when there is no parent or the parent is not a WorkspaceMutableTreeNode.
     */
    @Override
    public WorkspaceMutableTreeNode getParentWorkspaceNode() {
        TreeNode parentNode = getParent();
        WorkspaceMutableTreeNode parentWorkspaceNode = null;
        if (parentNode instanceof WorkspaceMutableTreeNode) {
            parentWorkspaceNode = (WorkspaceMutableTreeNode) parentNode;
        }
        return parentWorkspaceNode;
    }

    @Override
    String getPathName() {
        return getEntity().getVersion();
    }

    /**
     * Ignores the filter: an empty pipeline counts as filtered out, and one with children always
     * passes.
     */
    @Override
    public boolean pass(Filter filter) {
        return !isLeaf();
    }

}
