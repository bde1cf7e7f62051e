/*
 * Reads Alias rows through the named query Alias.findAll, either all at once or one page at a
 * time. Both methods return an immutable empty list when the query raises NoResultException,
 * logging it at debug level.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.Alias;
import fr.torsator.ipag.sphere.jpa.entity.StarCatalog;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliasJQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(AliasJQLQuery.class);

    public final static StarCatalog getDefaultResult() {
        return StarCatalog.NULL;
    }

    public List<Alias> findAll(SphereJPA jpa) throws IllegalArgumentException, NoResultException {
        TypedQuery<Alias> namedQuery
                = jpa.createNamedQuery(Alias.class, "Alias.findAll");

        // Collections.EMPTY_LIST is immutable, so a caller that adds to the result in this case
        // gets UnsupportedOperationException.
        List<Alias> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (NoResultException ex) {
            LOG.debug("no found {}", Alias.class.getSimpleName());
        }
        return found;
    }
    /**
     * Returns one chunk of all aliases.
     * @param jpa
     * @param firstResultIndex index of the first alias of the chunk
     * @param size maximum number of aliases in the chunk
     * @return 
     */
    public List<Alias> findChunk(SphereJPA jpa, int firstResultIndex, int size) throws IllegalArgumentException, NoResultException {
        // Paging is pushed to the query: firstResultIndex 200 with size 100 returns at most the
        // aliases at positions 200 to 299 in the order Alias.findAll yields, and fewer near the
        // end.
        TypedQuery<Alias> namedQuery
                = jpa.createNamedQuery(Alias.class, "Alias.findAll")
                        .setFirstResult(firstResultIndex)
                        .setMaxResults(size);
        List<Alias> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (NoResultException ex) {
            LOG.debug("no found {}", Alias.class.getSimpleName());
        }
        return found;
    }
}
