/*
 * Caches the main star distributions fetched by a wrapped MainStarMySQLQuery and serves the stored
 * map until it is judged stale. getMainStarDistributions asks needsUpdate, refetches through
 * directQuery when needed and records the fetch time, so the age is measured from the last fetch,
 * not the last call.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.util.Distribution;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CachedMainStarMySQLQuery extends MainStarMySQLQuery {

    private static final Logger LOG = LoggerFactory.getLogger(CachedMainStarMySQLQuery.class);

    /**
     * Age limit in seconds, compared with a strict greater-than against whole elapsed seconds.
     */
    public static final long DELAY = 30 ; // in s

    private final MainStarMySQLQuery directQuery;

    private Map<? extends Distribution, List> distributionValues;

    private LocalDateTime lastCallDateTime;

    private boolean starOccurrencesUptodate;


    public CachedMainStarMySQLQuery() throws SphereJPA.UnrecoveredEntityManagerException {
        directQuery = new MainStarMySQLQuery();
        lastCallDateTime = LocalDateTime.now();
        distributionValues = new HashMap<>();
        starOccurrencesUptodate = true;

    }

    @Override
    public <D extends Distribution> Map<? extends Distribution, List> getMainStarDistributions(SphereJPA sphereJPA, D... distributions) throws SphereJPA.UnrecoveredEntityManagerException {

        if (needsUpdate(distributions)) {
            distributionValues = directQuery.getMainStarDistributions(sphereJPA, distributions);
            lastCallDateTime = LocalDateTime.now();
        }
        return distributionValues;
    }

    
    
    private < D extends Distribution > boolean needsUpdate (D... distributions)
    {
        boolean needsUpdate = false;
        // A false flag forces one refresh and is reset here, so only the next call refetches
        // because of it.
        if (!starOccurrencesUptodate) {
            needsUpdate = true;
            starOccurrencesUptodate = true;

        } else {
                // until with ChronoUnit.SECONDS truncates, so 30.9 s counts as 30 and keeps the
                // cache, while 31 s exceeds DELAY and triggers a refresh. The cache also refreshes
                // when it is empty, as on the first call, or when a requested distribution is not
                // among its keys; Set.of throws on duplicate or null distributions.
                long delaySinceLastCall = lastCallDateTime.until(LocalDateTime.now(), ChronoUnit.SECONDS);
                needsUpdate = distributionValues.isEmpty() || delaySinceLastCall > DELAY || !distributionValues.keySet().containsAll(Set.of(distributions));

        }
        return needsUpdate;
    }

}
