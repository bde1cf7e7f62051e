/*
 * Tests WorkspaceGroups against the database reached through Db.JPA, using the shared instance
 * held in the groups field. Each test builds its own users, groups and workspaces with the Db
 * helpers under unique names, then reads them back through that instance. The cases cover a user's
 * group tree and its XML form, workspaces reached through child groups, sharing a workspace by
 * merging an edited copy, the rows of the simple bean, and the exception for an unknown group id.
 */
package fr.torsator.ipag.sphere.jpa;

import static fr.torsator.ipag.sphere.jpa.Db.JPA;
import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.EntityHandler;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Set;

import javax.persistence.NoResultException;

import org.junit.jupiter.api.Test;

class WorkspaceGroupsTest {

    private final WorkspaceGroups groups = WorkspaceGroups.getInstance(JPA);

    @Test
    void userTreeListsHisGroupAndWorkspaceAsXml() throws Exception {
        User user = Db.user();
        WorkspaceGroup group = Db.group(Db.unique("group"), user, null);
        Workspace workspace = Db.workspace(Db.unique("ws"), user, group);

        WorkspaceGroups tree = groups.getWorkspaceGroups(user.getId());
        // The created group is found in the tree by equals, so this relies on WorkspaceGroup
        // equality and not on the order of the groups.
        WorkspaceGroup read = tree.getWorkspaceGroups().stream().filter(group::equals).findFirst().orElseThrow();
        assertTrue(read.getWorkspaceCollection().contains(workspace));

        String xml = EntityHandler.getInstance().marshal(tree);
        assertTrue(xml.contains(workspace.getName()) && xml.contains("<label>" + user.getDisplay() + "</label>"), xml);
        assertFalse(xml.contains("secret"));
    }

    @Test
    void recursiveWorkspacesComeFromChildGroupsTheUserReaches() {
        User user = Db.user();
        WorkspaceGroup parent = Db.group(Db.unique("parent"), user, null);
        WorkspaceGroup child = Db.group(Db.unique("child"), user, parent);
        Workspace inChild = Db.workspace(Db.unique("ws"), user, child);
        Db.workspace(Db.unique("ws"), user, parent);

        // Only the workspace in the child group is expected; the one placed directly in parent is
        // not part of the result.
        Set<Workspace> found = groups.getRecursiveWorkspaces(user.getId(), groups.getWorkspaceGroup(parent.getId()));
        assertEquals(Set.of(inChild), found);
    }

    @Test
    void sharingAWorkspaceAddsItToTheOtherUsersTree() {
        User owner = Db.user();
        User other = Db.user();
        Workspace workspace = Db.workspace(Db.unique("ws"), owner, Db.group(Db.unique("group"), owner, null));

        // as the client sends it: a copy carrying the new sharing
        Workspace edited = new Workspace(workspace.getId(), workspace.getName());
        edited.setUserCollection(Set.of(other));
        // The merge gets a fresh Workspace holding only the id, the name and the new user set, not
        // the object that was persisted.
        groups.mergeToDatabase(edited);

        assertTrue(groups.getUser(other.getId()).getWorkspaceCollection().contains(workspace));
    }

    @Test
    void simpleBeanHasARowPerGroupOfTheUser() {
        User user = Db.user();
        user.getWorkspaceGroupCollection().add(Db.group(Db.unique("group"), user, null));
        JPA.merge(user);
        assertEquals(1, groups.getWorkspaceGroupsSimpleBean(user.getId()).getRows().size());
    }

    @Test
    void unknownGroupThrows() {
        // The id -5 is expected to match no group.
        assertThrows(NoResultException.class, () -> groups.getWorkspaceGroup(-5));
    }
}
