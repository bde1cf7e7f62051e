/*
 * Looks up StarCatalog rows by the named queries the entity declares. findAll returns an immutable
 * empty list on NoResultException; findByIdentifier normalizes the identifier with
 * NotStar.normalize, expects exactly one match, and otherwise falls back to StarCatalog.NULL.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.NotStar;
import fr.torsator.ipag.sphere.jpa.entity.StarCatalog;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StarCatalogJQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(StarCatalogJQLQuery.class);

    public final static StarCatalog getDefaultResult() {
        return StarCatalog.NULL;
    }

    public List<StarCatalog> findAll(SphereJPA jpa) throws IllegalArgumentException, NoResultException {
        TypedQuery<StarCatalog> namedQuery
                = jpa.createNamedQuery(StarCatalog.class, "StarCatalog.findAll");

        List<StarCatalog> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (NoResultException ex) {
            LOG.debug("no found {}", StarCatalog.class.getSimpleName());
        }
        return found;
    }

    public StarCatalog findByIdentifier(SphereJPA jpa, String identifier) throws IllegalArgumentException, NoResultException {
        // Normalizing runs outside the try, so anything it throws reaches the caller.
        final String normalizedIdentifier = NotStar.normalize(identifier);

        StarCatalog found = getDefaultResult();
        try {

            TypedQuery<StarCatalog> namedQuery = jpa.createNamedQuery(StarCatalog.class, "StarCatalog.findByIdentifier");

            namedQuery.setParameter("identifier", normalizedIdentifier);
            // getSingleResult throws NoResultException for zero rows and NonUniqueResultException
            // for several; both end in the NULL sentinel, the second through the generic catch.
            found = namedQuery.getSingleResult();
        } catch (NoResultException ex) {
            // The log shows the identifier as passed in, not the normalized form used in the
            // query.
            LOG.debug("no found {} with {} identifier", StarCatalog.class.getSimpleName(), identifier);
        }
        catch (Exception ex) {
            LOG.debug("unexpected error in findByIdentifier: " + ex.getMessage());
        }
        return found;
    }
}
