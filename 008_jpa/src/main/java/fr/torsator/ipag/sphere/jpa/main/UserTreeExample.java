/*
 * Command-line example that stores a user, makes sure the default workspace group exists, then
 * stores a new group and a workspace owned by that user and linked to that group. It then reads
 * back the user's group tree and prints it as XML. Each persist runs before the next object that
 * refers to it, and the connection is closed even when a step fails.
 */
package fr.torsator.ipag.sphere.jpa.main;

import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.EntityHandler;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;
import fr.torsator.ipag.sphere.jpa.util.SpherePersistenceUnit;
import fr.torsator.ipag.sphere.jpa.util.WorkspaceGroups;

import java.util.Date;

/**
 * Stores a user with a workspace group and a workspace, reads the user's tree back and prints it
 * as XML. Arguments: jdbc:mysql://host:port/db [db user [db password]].
 */
public class UserTreeExample {

    public static void main(String[] args) throws Exception {
        // args[0] (the jdbc url) is required and throws when missing; a missing database user or
        // password is passed on as null.
        SphereJPA jpa = new SphereJPA(args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null,
                SpherePersistenceUnit.of(args[0]));
        try {
            User user = new User();
            user.setLogin("example");
            user.setDisplay("Example user");
            user.setCreationDate(new Date());
            // The cast selects the persist overload that takes an Object.
            jpa.persist((Object) user);
            // every stored workspace joins the default group (id 1): created with the first user
            if (jpa.find(WorkspaceGroup.class, WorkspaceGroup.DEFAULT_WORKGROUP_ID) == null) {
                jpa.persist(newGroup("default", user));
            }
            WorkspaceGroup group = newGroup("example group", user);
            jpa.persist(group);
            Workspace workspace = new Workspace();
            workspace.setName("example workspace");
            workspace.setCreationDate(new Date());
            workspace.setAutoImport(false);
            workspace.setPublic(false);
            workspace.setUserId(user);
            // The group link is set before persist so it is stored along with the workspace.
            workspace.addParentWorkspaceGroup(group);
            jpa.persist(workspace);

            // user.getId() is only filled in by the earlier persist, so this read must come after
            // it.
            WorkspaceGroups tree = WorkspaceGroups.getInstance(jpa).getWorkspaceGroups(user.getId());
            System.out.println(EntityHandler.getInstance().marshal(tree));
        } finally {
            // Runs on success and failure alike.
            SphereJPA.killDatabaseConnection();
        }
    }

    static WorkspaceGroup newGroup(String name, User author) {
        WorkspaceGroup group = new WorkspaceGroup();
        group.setName(name);
        group.setCreationDate(new Date());
        group.setAuthorId(author);
        return group;
    }
}
