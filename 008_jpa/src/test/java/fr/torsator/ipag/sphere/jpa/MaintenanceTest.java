/*
 * Database test that stores two attribute cache rows and one maintenance fix naming the first of
 * them. It checks that only that row is reported as done, and that the fix is counted when the
 * level bound is "2" but not when it is "0".
 */
package fr.torsator.ipag.sphere.jpa;

import static fr.torsator.ipag.sphere.jpa.Db.JPA;
import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;
import fr.torsator.ipag.sphere.jpa.entity.Maintenance;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MaintenanceTest {

    @Test
    void countsPendingTargetFixesAndTellsWhichAreDone() {
        AttributeCache done = new AttributeCache();
        AttributeCache pending = new AttributeCache();
        JPA.persist(done);
        JPA.persist(pending);
        // Dropping nanoseconds makes the stored date equal to the "when" used as both bounds of
        // the count.
        LocalDateTime when = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
        Maintenance fix = new Maintenance(Date.from(when.toInstant(ZoneOffset.UTC)), "ac", done.getId(), "target");
        fix.setObject(Db.unique("object"));
        fix.setLevel("1");
        fix.setNewValue("HD 1");
        fix.setRules("");
        fix.setComment("");
        JPA.persist(fix);

        // Both ids are asked about; only the one named by the stored fix comes back.
        assertEquals(Set.of(done.getId()), Maintenance.getDoneMaintenances(JPA, Set.of(done.getId(), pending.getId())));
        // Start and end are both "when", so only fixes at that exact second are counted, and level
        // "1" passes bound "2".
        assertEquals(1, Maintenance.countMaintenances(JPA, when, when, true, "2"));
        // levels compare as text: "1" is above "0"
        assertEquals(0, Maintenance.countMaintenances(JPA, when, when, true, "0"));
    }
}
