/*
 * Backs a workspace-group combo-box filter by turning the groups in a server response into
 * selectable entries. `getItems(WorkspaceGroups)` empties one shared set, collects the user's
 * groups recursively, and wraps each group in a `WorkspaceGroupItem`. Each item adds itself to
 * that set when it is built. So the filter and every item share one collection, and each new
 * response replaces the entries of the previous one.
 */
package fr.torsator.ipag.sphere.client.ui;

import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WorkspaceGroupComboBoxFilterItem extends EntityComboBoxFilterItem<WorkspaceGroupComboBoxFilterItem.WorkspaceGroupItem> {
    /**
     * Shared by the filter and every item it creates; refilled from scratch on each
     * `getItems(WorkspaceGroups)` call.
     */
    private final Set<WorkspaceGroupItem> workspaceGroupItems = new HashSet<WorkspaceGroupItem> ();
    
    WorkspaceGroupComboBoxFilterItem (
        String section,
        String browseType,
        String label,
        Width width,
        String toolTip,
        String comboBoxType,
        Boolean autocompleter,
        Boolean useIcon,
        String selectionInvite,
        String selectionInviteIcon,
        Long defaultValueId,
        String defaultValue
    ) {
        // Same as the full constructor with `autoPopulate` fixed to true.
        this (
            section,
            browseType,
            label,
            width,
            toolTip,
            comboBoxType,
            autocompleter,
            Boolean.valueOf (true),
            useIcon,
            selectionInvite,
            selectionInviteIcon,
            defaultValueId,
            defaultValue
        );
    }

    WorkspaceGroupComboBoxFilterItem (
        String section,
        String browseType,
        String label,
        Width width,
        String toolTip,
        String comboBoxType,
        Boolean autocompleter,
        Boolean autoPopulate,
        Boolean useIcon,
        String selectionInvite,
        String selectionInviteIcon,
        Long defaultValueId,
        String defaultValue
    ) {
        super (
            section,
            browseType,
            label,
            width,
            toolTip,
            comboBoxType,
            autocompleter,
            autoPopulate,
            useIcon,
            selectionInvite,
            selectionInviteIcon,
            defaultValueId,
            defaultValue
        );
    }

    @Override
    Collection<WorkspaceGroupItem> getItems (WorkspaceGroups responseGroups) {
        // Starts empty, so a null response yields an empty item set rather than failing.
        Set<WorkspaceGroup> groups = Collections.EMPTY_SET;

        // Cleared before rebuilding so items from an earlier response do not linger; this also
        // empties the set any existing item returns from `getItems()`.
        workspaceGroupItems.clear ();

        if (responseGroups != null) {
            // Only groups passing the user-workspace filter are kept, gathered recursively.
            groups = responseGroups.getRecursiveWorkspaceGroups (WorkspaceGroups.USER_WORKSPACE_GROUPS_FILTER);
        }

        for (WorkspaceGroup group : groups) {
            // The return value is not needed: the item constructor adds itself to
            // `workspaceGroupItems`.
            WorkspaceGroupItem.getInstance (group, workspaceGroupItems);
        }

        return workspaceGroupItems;
    }
    
    @Override
    String toString (SphereComboBox.ComboBoxItem selectedItem) {
        // The combo-box value is the selected item's id rendered as text, not its display name.
        return selectedItem.getId ().toString ();
    }

    /**
     * Entry for one workspace group; `getItems()` returns the whole shared set it was registered
     * in.
     */
    static class WorkspaceGroupItem extends EntityComboBoxFilterItem.AbstractEntityItem<WorkspaceGroup> {
        private final Set<WorkspaceGroupItem> groupItems;

        static WorkspaceGroupItem getInstance (WorkspaceGroup group, Set<WorkspaceGroupItem> groupItems) {
            return new WorkspaceGroupItem (group, groupItems);
        }

        private WorkspaceGroupItem (WorkspaceGroup group, Set<WorkspaceGroupItem> groupItems) {
            super (group);

            this.groupItems = groupItems;
            // Registers itself in the shared set during construction, so creating an item has that
            // side effect.
            groupItems.add (this);
            
            setName (group);
        }

        @Override
        String getSecondPatternArgument (WorkspaceGroup entity) {
            return entity.getAuthorName ();
        }

        @Override
        Collection<WorkspaceGroupItem> getItems () {
            return groupItems;
        }
    }
}
