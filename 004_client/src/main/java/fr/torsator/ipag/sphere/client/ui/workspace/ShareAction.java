/*
 * Shares sharable entities with users, or revokes that sharing, and persists each change through
 * the merge inherited from MergeToDatabaseAction. Each tree gets one action registered under
 * "Share", bound to Ctrl+S. The static INSTANCE keeps the most recently constructed action. share
 * works out which requested users are not yet in the entity's user collection, builds User objects
 * for them, adds them and merges, then removes them again if the merge fails. unshare removes the
 * matching user and merges. setEnabled enables the action only for a single selection of Sharable
 * type.
 */
package fr.torsator.ipag.sphere.client.ui.workspace;

import fr.torsator.ipag.sphere.client.ui.SphereComboBox.ComboBoxItem;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.AbstractBrowseWorkspaceTree;
import fr.torsator.ipag.sphere.client.ui.workspace.tree.model.BrowseWorkspaceTreeSelectionModel;
import fr.torsator.ipag.sphere.jpa.entity.Sharable;
import fr.torsator.ipag.sphere.jpa.entity.Shared;
import fr.torsator.ipag.sphere.jpa.entity.SphereEntity;
import fr.torsator.ipag.sphere.jpa.entity.User;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Share or revoke sharing action.
 */
public class ShareAction extends MergeToDatabaseAction {

    /* Class static variables */
    /** logger */
    private static final Logger LOG
            = LoggerFactory.getLogger(ShareAction.class);
    /** Accelerator: CTRL + S*/
    private final static KeyStroke ACCELERATOR =
            KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);

    /**
     * Overwritten by every construction, so it holds the most recently created action, or null
     * before any exists.
     */
    private static ShareAction INSTANCE;


    /**
     * Returns that last-created action rather than the one for any particular tree.
     */
    public static ShareAction getInstance() {
        return INSTANCE;
    }


    /**
     * Get or create a properly initialized share action.
     *
     * @param tree tree containing the item to be shared.
     * @param session session identifier.
     * @return the share action.
     */
    public static ShareAction getInstance(
            final AbstractBrowseWorkspaceTree tree,
            final String session
    ) {
        AbstractAction action = tree.getRegisteredAction("Share");

        if (action == null) {
            action = new ShareAction(tree, session);

            tree.registerAction("Share", action);
        }

        return (ShareAction) action;
    }

    /**
     * Constructor.
     *
     * @param tree tree containing the item to be shared.
     * @param session the session identifier.
     */
    ShareAction(
            final AbstractBrowseWorkspaceTree tree,
            final String session
    ) {
        super("Share", tree, session);

        INSTANCE = this;

        this.putValue(AbstractAction.ACCELERATOR_KEY, ACCELERATOR);

        // Ctrl+S on the tree resolves to the key "Share", which the action map binds to this
        // action.
        tree.getInputMap().put(ACCELERATOR, "Share");
        tree.getActionMap().put("Share", this);
    }

    @Override
    public boolean accept(Object sender) {
        return super.accept(sender);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
    }

    /**
     * A Shared item that is not a SphereEntity is only logged at debug level, and nothing is
     * persisted.
     */
    public void merge(Shared item) throws MergeToDatabaseException {
        if (item instanceof SphereEntity) {
            merge((SphereEntity) item);
        } else {
            LOG.debug(String.format("merge operation not supported for %s: not a sphere entity", item.toString()));
        }
    }


    protected void share(
            final Sharable sharable,
            final Collection<ComboBoxItem> userItems
    ) {
        // A null user collection is replaced by an empty set attached to the entity, so the added
        // users land in the entity itself.
        Collection<User> users = sharable.getUserCollection();
        if (users == null) {
            users = new HashSet<>();
            sharable.setUserCollection(users);
        }

        // get difference users between already shared and to share:
        Collection<ComboBoxItem> newUserItems = new HashSet<>(userItems);
        // Drops requested items whose id matches a user already shared. For example, with existing
        // users 3 and 5 and a request for 5 and 7, only 7 remains.
        for (ComboBoxItem item : userItems) {
            for (User u : users) {
                if (u.getId().equals(item.getId().intValue())) {
                    newUserItems.remove(item);
                    break;
                }
            }
        }

        // nothing to do:
        if (newUserItems.isEmpty()) {
            // Returns without merging when every requested user already has access.
            return;
        }

        // initUsers skips items whose id is not positive, so addedUsers can be smaller than
        // newUserItems.
        final Collection<User> addedUsers = initUsers(newUserItems);
        users.addAll(addedUsers);

        try {
            // Merge failures are logged, and the users added above are removed again from the
            // in-memory collection.
            this.merge(sharable); // to persist!
        } catch (MergeToDatabaseException ex) {
            // Undoes the in-memory addition so the entity matches what was persisted.
            users.removeAll(addedUsers);
            LOG.error("unexpected error: " + ex.getMessage(), ex);
        }
    }

    protected void share(
            final Sharable sharable,
            final ComboBoxItem userItem
    ) {
        final Collection<ComboBoxItem> userItems = Collections.singleton(userItem);
        share(sharable, userItems);
    }

    protected void unshare(
            final SphereEntity entity,
            final Long userId
    ) {
        // Entities that are not Sharable are ignored without any message.
        if (entity instanceof Sharable) {
            unshare((Sharable) entity, userId);
        }
    }


    protected void unshare(
            final Shared sharable,
            final Long userId
    ) {
        final Collection<User> users = sharable.getUserCollection();
        // Removes the first user with a matching id and then breaks at once, so iteration never
        // continues over the modified collection. The merge runs even when no user matched.
        for (User u : users) {
            if (u.getId().equals(userId.intValue())) {
                users.remove(u);
                break;
            }
        }

        try {
            this.merge(sharable); // to persist!
        } catch (MergeToDatabaseException ex) {
            // Unlike share, a failed merge here is only logged; the removed user is not restored.
            LOG.error("unexpected error: " + ex.getMessage(), ex);
        }
    }

    /**
     * Initialize users from given user list.
     *
     * @param userItems user value items.
     */
    private Collection<User> initUsers(final Collection<ComboBoxItem> userItems) {
        final Collection<User> users = new HashSet<>();

        for (ComboBoxItem userItem : userItems) {
            // Only items with a positive id produce a User.
            if (userItem.getId() > 0) {
                final User user = new User(userItem.getId().intValue(), userItem.getLabel());
                users.add(user);
            }
        }

        return users;
    }

    public boolean setEnabled(final BrowseWorkspaceTreeSelectionModel selectionModel) {
        // The returned flag lets callers see the state that was applied.
        final boolean isEnabled = selectionModel.isSingleTypeSelection(Sharable.class) && selectionModel.isSingleSelection();

        super.setEnabled(isEnabled);

        return isEnabled;
    }
}
