/*
 * Loads every MainStarSystem through its findAll named query, falling back to an immutable empty
 * list, with a debug log, if NoResultException is raised.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.MainStarSystem;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainStarSystemJQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(MainStarSystemJQLQuery.class);

    public List<MainStarSystem> findAll(SphereJPA jpa) throws IllegalArgumentException {
        // The name is built from the simple class name, giving "MainStarSystem.findAll", so
        // renaming the entity class changes which named query must exist.
        String query = String.format("%s.findAll", MainStarSystem.class.getSimpleName());
        TypedQuery<MainStarSystem> namedQuery = jpa.createNamedQuery(MainStarSystem.class, query);

        List<MainStarSystem> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (NoResultException ex) {
            LOG.debug("not found any {}", MainStarSystem.class.getSimpleName());
        }
        return found;
    }
}
