package fr.torsator.ipag.sphere.jpa;

import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;
import fr.torsator.ipag.sphere.jpa.util.SpherePersistenceUnit;

import java.util.Date;

/**
 * The unit opened on the database named by the sphere.db.url setting (a jdbc:mysql:// url), and
 * the rows the tests share. Names are made unique so the tests run on a used database too.
 */
final class Db {

    static final SphereJPA JPA = new SphereJPA(System.getProperty("sphere.db.user", "root"),
            System.getProperty("sphere.db.password"), SpherePersistenceUnit.of(System.getProperty("sphere.db.url")));

    static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    static User user() {
        User user = new User();
        user.setLogin(unique("user"));
        user.setDisplay("display of " + user.getLogin());
        user.setPassword("secret");
        user.setCreationDate(new Date());
        JPA.persist((Object) user);
        return user;
    }

    static WorkspaceGroup group(String name, User author, WorkspaceGroup parent) {
        // every stored workspace joins the default group, id 1: the first group of a fresh database
        if (JPA.find(WorkspaceGroup.class, WorkspaceGroup.DEFAULT_WORKGROUP_ID) == null) {
            WorkspaceGroup defaultGroup = new WorkspaceGroup();
            defaultGroup.setName("default");
            defaultGroup.setCreationDate(new Date());
            defaultGroup.setAuthorId(author);
            JPA.persist((Object) defaultGroup);
        }
        WorkspaceGroup group = new WorkspaceGroup();
        group.setName(name);
        group.setCreationDate(new Date());
        group.setAuthorId(author);
        group.setParentId(parent);
        JPA.persist(group);
        return group;
    }

    static Workspace workspace(String name, User owner, WorkspaceGroup group) {
        Workspace workspace = new Workspace();
        workspace.setName(name);
        workspace.setCreationDate(new Date());
        workspace.setAutoImport(false);
        workspace.setPublic(false);
        workspace.setUserId(owner);
        workspace.addParentWorkspaceGroup(group);
        JPA.persist(workspace);
        return workspace;
    }
}
