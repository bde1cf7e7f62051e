/*
 * Database tests of star lookups and star occurrence counts. Each test stores a main star, a file,
 * and an attribute cache row whose target is the star identifier, and most link the file to
 * workspaces. Occurrence counts are rebuilt per workspace by StarOccurrenceMySQLQuery and then
 * read back one by one. The last tests cover native queries that return int ids and the
 * NotStar.NULL answer for an unknown identifier.
 */
package fr.torsator.ipag.sphere.jpa;

import static fr.torsator.ipag.sphere.jpa.Db.JPA;
import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;
import fr.torsator.ipag.sphere.jpa.entity.File;
import fr.torsator.ipag.sphere.jpa.entity.MainStar;
import fr.torsator.ipag.sphere.jpa.entity.NotStar;
import fr.torsator.ipag.sphere.jpa.entity.RawData;
import fr.torsator.ipag.sphere.jpa.entity.StarOccurrence;
import fr.torsator.ipag.sphere.jpa.entity.StarOccurrence.OccurrenceType;
import fr.torsator.ipag.sphere.jpa.entity.User;
import fr.torsator.ipag.sphere.jpa.entity.Workspace;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceFile;
import fr.torsator.ipag.sphere.jpa.entity.WorkspaceGroup;
import fr.torsator.ipag.sphere.jpa.entity.query.NotStarJQLQuery;
import fr.torsator.ipag.sphere.jpa.entity.query.StarOccurrenceMySQLQuery;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class StarTest {

    @Test
    void countsTheFilesOfAStarInAWorkspace() {
        // The identifier is made unique so that lookups by identifier find only this star.
        MainStar star = new MainStar(Db.unique("HD "), "simbad", 1);
        star.setOtype("*");
        JPA.persist(star);
        File file = new File();
        file.setFilename(Db.unique("file"));
        JPA.persist(file);
        User user = Db.user();
        Workspace workspace = Db.workspace(Db.unique("ws"), user, Db.group(Db.unique("group"), user, null));
        // Links the file to the new workspace; the occurrence count for that workspace comes from
        // this link.
        JPA.persist(new WorkspaceFile(workspace.getId(), file.getId()));
        persistAttributeCache(star, file);

        assertEquals(star, MainStar.findByIdentifier(JPA, star.getIdentifier()));
        // Rebuilds counts for the shared workspace 3 and the new one; at least two are expected,
        // one per workspace.
        assertTrue(new StarOccurrenceMySQLQuery().updateStarOccurrences(JPA, OccurrenceType.file, Set.of(3, workspace.getId())) >= 2);
        // One file links this star to the workspace, so the count is exactly 1.
        assertEquals(1, StarOccurrence.getStarOccurrence(JPA, OccurrenceType.file, workspace.getId(), star.getId()).getCount());
        // Workspace 3 may hold files from other runs, so only a lower bound is checked.
        assertTrue(StarOccurrence.getStarOccurrence(JPA, OccurrenceType.file, 3, star.getId()).getCount() >= 1);
        // Clears the persistence context so the count reads stored rows.
        JPA.getEntityManager().clear();
        assertTrue(MainStar.getQuery().countMainStars(JPA) >= 1);
    }

    @Test
    void countsAStarInEachOfTwoWorkspaces() {
        MainStar star = new MainStar(Db.unique("HD "), "simbad", 1);
        JPA.persist(star);
        File file = new File();
        file.setFilename(Db.unique("file"));
        JPA.persist(file);
        User user = Db.user();
        WorkspaceGroup group = Db.group(Db.unique("group"), user, null);
        // workspace 3 is the shared one: use two workspaces past it
        Workspace first = Db.workspace(Db.unique("ws"), user, group);
        // IDENTITY ids grow, so new workspaces are made until one's id is past 3; the second one
        // follows it.
        while (first.getId() <= 3) {
            first = Db.workspace(Db.unique("ws"), user, group);
        }
        Workspace second = Db.workspace(Db.unique("ws"), user, group);
        JPA.persist(new WorkspaceFile(first.getId(), file.getId()));
        JPA.persist(new WorkspaceFile(second.getId(), file.getId()));
        persistAttributeCache(star, file);

        // Only these two workspaces are rebuilt, leaving workspace 3 untouched.
        new StarOccurrenceMySQLQuery().updateStarOccurrences(JPA, OccurrenceType.file, Set.of(first.getId(), second.getId()));
        assertEquals(1, StarOccurrence.getStarOccurrence(JPA, OccurrenceType.file, first.getId(), star.getId()).getCount());
        // The same file in both workspaces counts once in each.
        assertEquals(1, StarOccurrence.getStarOccurrence(JPA, OccurrenceType.file, second.getId(), star.getId()).getCount());
    }

    /** Stores the star's coordinates as read from the file, which is what the occurrence count reads. */
    private static void persistAttributeCache(MainStar star, File file) {
        AttributeCache ac = new AttributeCache();
        // The star is matched by this identifier text, not by a foreign key.
        ac.setTarget(star.getIdentifier());
        ac.setCoordRA(10.0);
        ac.setCoordDEC(-20.0);
        ac.setFileId(file);
        JPA.persist(ac);
    }

    @Test
    void nativeQueriesReadTheIntIds() {
        MainStar star = new MainStar(Db.unique("HD "), "simbad", 1);
        JPA.persist(star);
        File file = new File();
        file.setFilename(Db.unique("IRD_") + ".fits");
        JPA.persist(file);
        RawData raw = new RawData();
        JPA.persist(raw);
        AttributeCache ac = new AttributeCache();
        ac.setTarget(star.getIdentifier());
        ac.setFileId(file);
        ac.setRawDataId(raw);
        JPA.persist(ac);

        // The cast widens the int id to compare with the long that the native query returns.
        assertEquals((long) ac.getId(), AttributeCache.getLastAttributeCacheId(JPA));
        assertEquals(List.of(star), MainStar.findByFilename(JPA, file.getFilename()));
    }

    @Test
    void unknownIdentifierGivesTheNullNotStar() {
        // The identifier has extra spaces and no match; the shared NotStar.NULL object is
        // returned, checked by identity, not null.
        assertSame(NotStar.NULL, new NotStarJQLQuery().findByIdentifier(JPA, "  no   such star "));
    }
}
