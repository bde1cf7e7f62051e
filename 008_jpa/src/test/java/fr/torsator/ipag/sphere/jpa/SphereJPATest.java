/*
 * Database tests of SphereJPA's basic calls: count, persist, find by name and by id, merge, and
 * remove. They also check that one-by-one persistence skips a failing item, that an unknown name
 * throws, and that SpherePersistenceUnit refuses a url scheme it does not know.
 */
package fr.torsator.ipag.sphere.jpa;

import static fr.torsator.ipag.sphere.jpa.Db.JPA;
import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.jpa.entity.Keyword;
import fr.torsator.ipag.sphere.jpa.util.SpherePersistenceUnit;

import java.util.Arrays;
import java.util.Collections;

import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;

import org.junit.jupiter.api.Test;

class SphereJPATest {

    @Test
    void storesFindsChangesAndRemovesAnEntity() {
        Keyword keyword = new Keyword();
        keyword.setName(Db.unique("KW "));
        // Counts before and after, so rows left by other runs do not matter.
        long before = JPA.count(Keyword.class);
        assertTrue(JPA.persist(keyword));
        assertEquals(before + 1, JPA.count(Keyword.class));
        // This call passes a String name, unlike the id lookups below.
        assertEquals(keyword, JPA.find(Keyword.class, keyword.getName()));

        keyword.setDescription("changed");
        JPA.merge(keyword);
        // Clearing detaches everything, so the next find reads the row from the database, not the
        // cached object.
        JPA.getEntityManager().clear();
        assertEquals("changed", JPA.find(Keyword.class, keyword.getId()).getDescription());

        assertTrue(JPA.remove(JPA.find(Keyword.class, keyword.getId())));
        assertNull(JPA.find(Keyword.class, keyword.getId()));
    }

    @Test
    void oneByOneSkipsWhatFailsAndThrowsWhenNothingIsStored() {
        Keyword kept = new Keyword();
        kept.setName(Db.unique("KW "));
        // Passing false stores items one by one: the null fails, kept is still stored, and the
        // result is true.
        assertTrue(JPA.persist(Arrays.asList(null, kept), false));
        assertEquals(kept, JPA.find(Keyword.class, kept.getName()));
        // retried, then refused
        assertThrows(PersistenceException.class, () -> JPA.persist(Collections.singletonList(null), false));
    }

    @Test
    void findByUnknownNameThrows() {
        // A name lookup throws when nothing matches, whereas the id lookup above returns null.
        assertThrows(NoResultException.class, () -> JPA.find(Keyword.class, Db.unique("none ")));
    }

    @Test
    void urlOfAnotherDatabaseTypeIsRefused() {
        // only mysql, postgresql, derby and composite urls are known; use jdbc:mysql:// for MariaDB
        assertThrows(IllegalArgumentException.class, () -> SpherePersistenceUnit.of("jdbc:mariadb://localhost:3306/test"));
    }
}
