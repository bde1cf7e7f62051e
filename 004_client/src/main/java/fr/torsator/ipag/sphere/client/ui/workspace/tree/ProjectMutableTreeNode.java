/*
 * Root node of the workspace tree. Its entity is a small Project value object with the fixed id 0.
 * The node always passes filtering and cannot be deleted, published or auto-imported. canContain
 * limits nesting by this node's own depth, and clear simply drops all children.
 */
package fr.torsator.ipag.sphere.client.ui.workspace.tree;

import fr.torsator.ipag.sphere.api.Filter;
import fr.torsator.ipag.sphere.api.Indexed;
import fr.torsator.ipag.sphere.client.ui.workspace.SortAction;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;

import javax.swing.tree.TreeNode;

/**
 * Root node
 */
public class ProjectMutableTreeNode extends EntityMutableTreeNode<ProjectMutableTreeNode.Project>
        implements NodeContainer {

    private final static String ROOT_NODE_NAME = "SPHERE";

    /**
     * Every Project takes this value as its id.
     */
    private static Integer ROOT_NODE_ID = Integer.valueOf(0);

    private final static Project USER_OBJECT = new Project();

    /**
     * Value object for the project root node.
     */
    static class Project implements SphereEntity {

        /**
         * Starts as the constructor's name and can be changed by setName; toString ignores it.
         */
        private String name;

        private final int id;

        private Project() {
            this(ROOT_NODE_NAME);
        }

        private Project(String name) {
            this.name = name;
            this.id = ROOT_NODE_ID.intValue();
        }

        @Override
        public Integer getId() {
            return Integer.valueOf(id);
        }

        /**
         * Always the constant root name, so it can differ from getName after a custom name or
         * setName.
         */
        @Override
        public String toString() {
            return ROOT_NODE_NAME;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return this.name;
        }

        /**
         * The root entity keeps no children of its own; add and remove always return false.
         */
        @Override
        public <E extends SphereEntity> boolean add(E child) {
            return false;
        }

        @Override
        public <E extends SphereEntity> boolean remove(E child) {
            return false;
        }        
    }

    /**
     * The root name becomes the Project's name, while the id stays 0.
     */
    public ProjectMutableTreeNode(String modelName, String rootName, SortAction.Sorter sorter, Filter filter) {
        this(modelName, new Project(rootName), sorter, filter);
    }

    private ProjectMutableTreeNode(String modelName, Project root, SortAction.Sorter sorter, Filter filter) {
        super(root, sorter, filter);
        this.setAllowsChildren(true);
    }

    /**
     * Looks at this node's path, not at the candidate's. Example: with a path of 4 nodes, ordinary
     * nodes are allowed (4 ≤ 4), but a WorkspaceGroupMutableTreeNode is refused because it needs 3
     * or fewer.
     */
    @Override
    public boolean canContain(Object node) {
        TreeNode[] path = this.getPath();
        boolean canContain = path.length <= 4;
        if (node instanceof WorkspaceGroupMutableTreeNode) {
            canContain = this.getPath().length <= 3;
        }
        return canContain;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    /**
     * Null is never equal. Tree nodes go to the EntityMutableTreeNode comparison. Any other
     * Indexed value matches when the int value of its id equals this node's.
     */
    @Override
    public boolean equals(Indexed node2) {
        boolean areEqual = false;
        if (node2 == null) {
            areEqual = false;
        } else if (node2 instanceof EntityMutableTreeNode) {
            areEqual = this.equals((EntityMutableTreeNode) node2);
        } else {
            int id1 = getId().intValue();
            int id2 = node2.getId().intValue();
            boolean isSameId = (id1 == id2);
            areEqual = isSameId;
        }
        return areEqual;
    }

    @Override
    public boolean canPubly() {
        return false;
    }

    @Override
    public boolean canAutoImport() {
        return false;
    }

    /**
     * The root is never filtered out, whatever the filter.
     */
    @Override
    public boolean pass(Filter filter) {
        return true;
    }

    /**
     * Removes children only; the Project entity and its name are kept.
     */
    public void clear() {
        this.removeAllChildren();
    }
}
