/*
 * Looks up a `NotStar` by its normalized identifier through the named query
 * "NotStar.findByIdentifier", returning the `NotStar.NULL` sentinel instead of failing when
 * nothing matches.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.NotStar;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotStarJQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(NotStarJQLQuery.class);

    public static final NotStar getDefaultResult() {
        return NotStar.NULL;
    }

    public NotStar findByIdentifier(SphereJPA jpa, String identifier)
            throws IllegalArgumentException, NoResultException {

        // Identifiers are normalized before the query, so stored values must be in normalized form
        // for lookups to hit.
        String normalizedIdentifier = NotStar.normalize(identifier);

        TypedQuery<NotStar> namedQuery = jpa.createNamedQuery(NotStar.class,
                "NotStar.findByIdentifier").setParameter("identifier", normalizedIdentifier);

        // returned when no matching entry is found
        NotStar found = getDefaultResult();

        try {
            found = namedQuery.getSingleResult();
        } catch (NoResultException ex) {
            // The log shows the caller's identifier, not the normalized one used in the query.
            LOG.debug("no found {} with {} identifier", NotStar.class.getSimpleName(), identifier);
        }

        return found;
    }
}
