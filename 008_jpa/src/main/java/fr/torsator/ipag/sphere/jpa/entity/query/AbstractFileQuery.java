/*
 * Declares file lookups, one by filename and one bounded by a date range and a result cap, for
 * subclasses to implement against the database handle.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.File;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.time.ZonedDateTime;
import java.util.List;

public abstract class AbstractFileQuery {

    abstract List<File> findByFilename(SphereJPA database, String filename) throws IllegalArgumentException;

    public abstract List<File> findSpartaFiles(SphereJPA database, String filename, ZonedDateTime fromDate, ZonedDateTime toDate, int max_result);

}
