/*
 * Contract for describing a binned count over star data: implementations supply the query pieces,
 * the binning choices, the occurrence type and whether unused stars are left out.
 */
package fr.torsator.ipag.sphere.jpa.util;

import fr.torsator.ipag.sphere.jpa.entity.StarOccurrence;

public interface Distribution {

    public String getCountVariable();

    public String getStarAttribute();

    public String getPreferredBinFormula();

    public int getPreferredBinSize();

    public String getBinFormula(int binSize);

    public String getBinPattern();

    public String getSample();

    public String getSelectTable();

    public StarOccurrence.OccurrenceType getOccurrenceType();

    public boolean areUnusedStarsExcluded();

}
