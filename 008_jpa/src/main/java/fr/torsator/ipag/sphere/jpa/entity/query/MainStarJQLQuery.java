/*
 * JPQL and Criteria lookups for MainStar entities. Counting and distribution go through
 * sphereJPA.retry with a callback that receives the force flag. The finders run named queries
 * whose names are built from the simple class name, for example "MainStar.findById". Single-result
 * finders log at debug level and rethrow any failure, while list finders return an empty list when
 * NoResultException is raised. The coordinate finder turns a centre and a radius into a box.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.MainStar;
import fr.torsator.ipag.sphere.jpa.entity.MainStar_;
import fr.torsator.ipag.sphere.jpa.util.Distribution;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MainStarJQLQuery extends AbstractMainStarQuery {

    private final static Logger LOG = LoggerFactory.getLogger(MainStarJQLQuery.class);

    /**
     * MainStar.NULL is only the initial value in the single-result finders; it is either
     * overwritten or an exception is thrown, so those finders never return it.
     */
    public static final MainStar getDefaultResult() {
        return MainStar.NULL;
    }

    public MainStarJQLQuery() {
        super();
    }

    @Override
    public Long countMainStars(SphereJPA sphereJPA) throws SphereJPA.UnrecoveredEntityManagerException {
        // The callback's untyped force argument is cast to boolean before it reaches the counting
        // method.
        return sphereJPA.retry(
            (force) -> doCountMainStars(sphereJPA, (boolean) force),
            String.format("count main stars")
        );
    }

    /**
     * The public count always excludes stars that have no occurrences.
     */
    private Long doCountMainStars(SphereJPA sphereJPA, boolean force) {
        return doCountMainStars(sphereJPA, true, force);
    }

    /**
     *
     * @param sphereJPA
     * @param skipUnusedStars skip usage == 0
     * @param force
     * @return
     */
    private Long doCountMainStars(SphereJPA sphereJPA, boolean skipUnusedStars, boolean force) {
        // Builds SELECT COUNT(m) FROM MainStar m, adding WHERE m.starOccurrenceCollection IS NOT
        // EMPTY when skipUnusedStars is true; the builder is obtained with the force flag.
        final CriteriaBuilder criteriaBuilder = sphereJPA.getCriteriaBuilder(force);
        final CriteriaQuery<Long> countCriteriaQuery = criteriaBuilder.createQuery(Long.class);
        final Root<MainStar> monitor = countCriteriaQuery.from(MainStar.class);
        CriteriaQuery<Long> select = countCriteriaQuery.select(criteriaBuilder.count(monitor));
        if (skipUnusedStars) {
            final Predicate usePredicate = criteriaBuilder.isNotEmpty(monitor.get(MainStar_.starOccurrenceCollection));
            select = select.where(usePredicate);
        }
        final TypedQuery<Long> countQuery = sphereJPA.createQuery(select);
        // A COUNT query always returns exactly one row, so getSingleResult cannot find nothing
        // here.
        return countQuery.getSingleResult();
    }

    @Override
    public <D extends Distribution> List getMainStarDistribution(SphereJPA sphereJPA, int binSize, D dist) throws SphereJPA.UnrecoveredEntityManagerException {
        // The result comes from the callback, and the dist argument is not passed on.
        return sphereJPA.retry(
            (force) -> doGetMainStarDistribution(sphereJPA, binSize, (boolean) force),
            String.format("get main star distribution with %d delta", binSize)
        );
    }

    private List doGetMainStarDistribution(SphereJPA sphereJPA, int binSize, boolean force) {
        return Collections.EMPTY_LIST;
    }

    public MainStar findById(SphereJPA jpa, int id) throws IllegalArgumentException, NoResultException {
        final String query = String.format("%s.findById", MainStar.class.getSimpleName());
        MainStar found = getDefaultResult();
        try {
            // JPA getSingleResult throws NoResultException when nothing matches and
            // NonUniqueResultException when more than one row matches.
            final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query).setParameter("id", id);
            found = namedQuery.getSingleResult();
        } catch (final Throwable ex) {
            LOG.debug("no found {} with {} id", MainStar.class.getSimpleName(), id);
            // The exception is rethrown after the debug log, so callers see the original failure
            // type.
            throw ex;
        }
        return found;
    }

    public MainStar findByIdentifier(SphereJPA jpa, String identifier) throws IllegalArgumentException, NoResultException {
        final String query = String.format("%s.findByIdentifier", MainStar.class.getSimpleName());
        MainStar found = getDefaultResult();
        try {
            final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query).setParameter("identifier", identifier);
            found = namedQuery.getSingleResult();
        } catch (final Throwable ex) {
            LOG.debug("not found {} with {} identifier", MainStar.class.getSimpleName(), identifier);
            throw ex;
        }
        return found;
    }

    public MainStar findByAlias(SphereJPA jpa, String alias) throws IllegalArgumentException, NoResultException {
        final String query = String.format("%s.findByAlias", MainStar.class.getSimpleName());
        MainStar found = getDefaultResult();
        try {
            // The alias is bound as its UTF-8 bytes, unlike findByAliasIgnoreCase, which binds the
            // plain String.
            final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query).setParameter("alias", alias.getBytes(StandardCharsets.UTF_8));
            found = namedQuery.getSingleResult();
        } catch (final Throwable ex) {
            LOG.debug("not found {} with {} alias", MainStar.class.getSimpleName(), alias);
            throw ex;
        }
        return found;
    }

    public MainStar findByAliasIgnoreCase(SphereJPA jpa, String alias) throws IllegalArgumentException, NoResultException {
        final String query = String.format("%s.findByAliasIgnoreCase", MainStar.class.getSimpleName());
        MainStar found = getDefaultResult();
        try {
            // The plain String is bound here; the ignore-case matching lives in the named query.
            final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query).setParameter("alias", alias);
            found = namedQuery.getSingleResult();
        } catch (final Throwable ex) {
            LOG.debug("not found {} with {} alias ignoring case", MainStar.class.getSimpleName(), alias);
            throw ex;
        }
        return found;
    }

    public List<MainStar> findByAliasPattern(SphereJPA jpa, String aliasPattern) throws IllegalArgumentException {
        final String query = String.format("%s.findByAliasLike", MainStar.class.getSimpleName());
        // The named query is created outside the try block, so failures while creating it or
        // binding the parameter propagate; only NoResultException from execution is caught.
        final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query).setParameter("alias", aliasPattern);
        List<MainStar> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (final NoResultException ex) {
            LOG.debug("not found {} with {} alias pattern", MainStar.class.getSimpleName(), aliasPattern);
        }
        return found;
    }

    public List<MainStar> findByLuminosity(SphereJPA jpa, int minLum, int maxLum) throws IllegalArgumentException {
        // Both luminosity bounds are bound by name under the parameters minLum and maxLum.
        final String query = String.format("%s.findByLuminosityValue", MainStar.class.getSimpleName());
        final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query)
            .setParameter("minLum", minLum)
            .setParameter("maxLum", maxLum);
        List<MainStar> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (final NoResultException ex) {
            LOG.debug("not found {} with luminosity(s) between {} and {}", MainStar.class.getSimpleName(), minLum, maxLum);
        }
        return found;
    }

    public List<MainStar> findBySpectralType(SphereJPA jpa, int minSpT, int maxSpT) throws IllegalArgumentException {
        final String query = String.format("%s.findBySimplifiedSpectralTypeValue", MainStar.class.getSimpleName());
        final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query)
            .setParameter("minSpT", minSpT)
            .setParameter("maxSpT", maxSpT);
        List<MainStar> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (final NoResultException ex) {
            LOG.debug("not found {} with spectral type(s) between {} and {}", MainStar.class.getSimpleName(), minSpT, maxSpT);
        }
        return found;
    }

    public List<MainStar> findByParallax(SphereJPA jpa, double minPar, double maxPar) throws IllegalArgumentException {
        final String query = String.format("%s.findByParallax", MainStar.class.getSimpleName());
        final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query)
            .setParameter("minPar", minPar)
            .setParameter("maxPar", maxPar);
        List<MainStar> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (final NoResultException ex) {
            LOG.debug("not found {} with parallaxe(s) between {} and {}", MainStar.class.getSimpleName(), minPar, maxPar);
        }
        return found;
    }

    public List<MainStar> findByFlux(SphereJPA jpa, final String flux, double minFlux, double maxFlux) throws IllegalArgumentException {
        // The query name is built from the flux argument, so a flux of "H" selects the named query
        // "MainStar.findByMagH".
        final String query = String.format("%s.findByMag%s", MainStar.class.getSimpleName(), flux);
        final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query)
            .setParameter("minFlux", minFlux)
            .setParameter("maxFlux", maxFlux);
        List<MainStar> found = Collections.EMPTY_LIST;
        try {
            found = namedQuery.getResultList();
        } catch (final NoResultException ex) {
            LOG.debug("not found {} with {} flux between {} and {}", MainStar.class.getSimpleName(), flux, minFlux, maxFlux);
        }
        return found;
    }

    public List<MainStar> findByCoord(SphereJPA jpa, double ra, double dec, double separationCeilingDeg) throws IllegalArgumentException {
        // Builds a square box with the same half-width on both axes; ra 10, dec -20 and ceiling
        // 0.5 give RA 9.5 to 10.5 and Dec -20.5 to -19.5.
        return findByCoord(jpa, ra - separationCeilingDeg, ra + separationCeilingDeg, dec - separationCeilingDeg, dec + separationCeilingDeg);
    }

    public List<MainStar> findByCoord(SphereJPA jpa, double minRa, double maxRa, double minDec, double maxDec) throws IllegalArgumentException {
        final String query = String.format("%s.findByCoord", MainStar.class.getSimpleName());
        final TypedQuery<MainStar> namedQuery = jpa.createNamedQuery(MainStar.class, query)
            .setParameter("minRa", minRa)
            .setParameter("maxRa", maxRa)
            .setParameter("minDec", minDec)
            .setParameter("maxDec", maxDec);
        List<MainStar> found = Collections.EMPTY_LIST;
        try {
            // The list holds every star the named query matches inside the four bounds.
            found = namedQuery.getResultList();
        } catch (final NoResultException ex) {
            LOG.debug(
                "not found {} with coordinate between {} {} and {} {} degrees",
                MainStar.class.getSimpleName(),
                minRa, minDec,
                maxRa, maxDec
            );
        }
        return found;
    }

}
