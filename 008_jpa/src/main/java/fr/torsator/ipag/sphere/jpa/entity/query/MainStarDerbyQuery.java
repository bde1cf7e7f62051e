/*
 * Derby variant of the main-star queries: it keeps the MySQL class's logic but swaps in Derby SQL
 * templates and routes alias lookups to the case-insensitive search. A coordinate search formats
 * the templates into native SQL, runs them through SphereJPA's retry helper, and then loads each
 * distinct matched id as an entity.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.MainStar;
import fr.torsator.ipag.sphere.jpa.util.ResourceUtilities;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainStarDerbyQuery extends MainStarMySQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(MainStarDerbyQuery.class);

    /**
     * Templates are loaded once when the class initializes; Locale.ENGLISH keeps formatted numbers
     * using '.' as the decimal separator whatever the JVM's default locale.
     */
    private static final MessageFormat SELECT_MAIN_STARS_IDS_BY_DISTANCE_DERBY_PATTERN = new MessageFormat(
            ResourceUtilities.resourceToString(MainStarMySQLQuery.class, "select_main_star_ids_by_distance_derby.sql"), Locale.ENGLISH
    );
    private static final MessageFormat SELECT_MAIN_STARS_PYRAMIDAL_DERBY_PATTERN = new MessageFormat(
            ResourceUtilities.resourceToString(MainStarDerbyQuery.class, "select_main_stars_pyramidal_derby.sql"), Locale.ENGLISH
    );

    /**
     * Hands callers of this hook the Derby id-by-distance template in place of the MySQL one.
     */
    @Override
    protected MessageFormat getSelectPattern() {
        return SELECT_MAIN_STARS_IDS_BY_DISTANCE_DERBY_PATTERN;
    }

    @Override
    public MainStar findByAlias(SphereJPA jpa, String alias) throws IllegalArgumentException, PersistenceException, NoResultException {
        // Case-insensitive lookup takes the place of the inherited findByAlias behaviour for
        // Derby.
        return super.findByAliasIgnoreCase(jpa, alias);
    }

    @Override
    public List<MainStar> findByCoord(SphereJPA sphereJPA, double ra, double dec, double preselectionSeparationCeilingDeg, double selectionSeparationCeilingDeg, float epoch) throws IllegalArgumentException {

        // the pyramidal query is run first, its result is not used
        sphereJPA.retryGetResultListForce(
                (force) -> selectMainStarsPyramidalQuery(sphereJPA, ra, dec, preselectionSeparationCeilingDeg, selectionSeparationCeilingDeg, epoch),
                String.format("get main star pyramidal (%s, %s)", ra, dec)
        );


        // The lambda ignores its force flag, so each retry builds the same query. The ids come
        // from native SQL; distinct keeps first occurrences in order, e.g. [7, 3, 7] gives [7, 3]
        // and two findById calls.
        List<Integer> mainStarIds
                            = sphereJPA.retryGetResultListForce(
                                (force) -> selectMainStarIdsByDistanceQuery(sphereJPA, ra, dec, preselectionSeparationCeilingDeg, selectionSeparationCeilingDeg, epoch),
                                String.format("get main star by coords (%s, %s) at %s epoch", ra, dec, epoch)
                            );
        return mainStarIds.stream()
                                    .distinct()
                                    .map(id -> findById(sphereJPA, id))
                                    .collect(Collectors.toList());
    }

    protected Query selectMainStarsPyramidalQuery(SphereJPA sphereJPA, double ra, double dec, double preselectionSeparationCeilingDeg, double selectionSeparationCeilingDeg, float epoch) {
        String query = formatSelectMainStarsPyramidalQuery(ra, dec, preselectionSeparationCeilingDeg, selectionSeparationCeilingDeg, epoch);
        return sphereJPA.createNativeQuery(query);
    }

    /**
     * Array position fixes the placeholder: {0} ra, {1} dec, {2} preselection ceiling, {3}
     * selection ceiling, {4} epoch. MessageFormat appends into the buffer passed in and returns
     * that same buffer.
     */
    protected String formatSelectMainStarsPyramidalQuery(double ra, double dec, double preselectionSeparationCeilingDeg, double selectionSeparationCeilingDeg, float epoch) {
        StringBuffer queryBuffer = new StringBuffer();
        queryBuffer = SELECT_MAIN_STARS_PYRAMIDAL_DERBY_PATTERN.format(new Object[]{ra, dec, preselectionSeparationCeilingDeg, selectionSeparationCeilingDeg, epoch}, queryBuffer, null);
        return queryBuffer.toString();
    }
    
}
