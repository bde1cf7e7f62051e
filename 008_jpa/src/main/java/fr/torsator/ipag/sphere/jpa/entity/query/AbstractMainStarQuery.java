/*
 * Declares main-star statistics for subclasses to implement: a total count, a varargs distribution
 * query that returns a map keyed by distribution, and a single-distribution query that takes an
 * extra integer n.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.util.Distribution;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.List;
import java.util.Map;

public abstract class AbstractMainStarQuery {

    public abstract Long countMainStars(SphereJPA database);

    public abstract <D extends Distribution> Map<? extends Distribution, List> getMainStarDistributions(SphereJPA database, D... distributions);

    public abstract <D extends Distribution> List getMainStarDistribution(SphereJPA database, int n, D distribution);

}
