/*
 * Finds "fits" files that have no row yet in a named sparta table, in two steps. A native MySQL
 * query selects up to maxRow file ids ordered by observation date. The inherited selectSpartaFiles
 * then loads those ids as entities. The filter is either an SQL fragment from the caller or one
 * that getFilter builds from a date range, and the id query is created inside a retryGetResultList
 * callback that supplies the SphereJPA to use.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.File;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.List;

import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileMySQLQuery extends FileJQLQuery {

    private final static Logger LOG = LoggerFactory.getLogger(FileMySQLQuery.class);

    private Query selectSpartaFileIdsQuery(SphereJPA sphereJPA, String spartaTable, ZonedDateTime startDate, ZonedDateTime endDate, int maxRow) {
        return selectSpartaFileIdsQuery(sphereJPA, spartaTable, getFilter(startDate, endDate), maxRow);
    }

    /**
     * Keeps rows with dpr_type 'OBJECT,AO' and obs_date between both bounds, inclusive under SQL
     * BETWEEN. The zone is dropped, so a start of 2020-01-01T00:00+01:00 is compared as the local
     * text 2020-01-01T00:00.
     */
    public static String getFilter(ZonedDateTime startDate, ZonedDateTime endDate) {
        return "ac.dpr_type = 'OBJECT,AO' and ac.obs_date between '"
            + startDate.toLocalDateTime() + "' and '"
            + endDate.toLocalDateTime() + "'\n";
    }

    private Query selectSpartaFileIdsQuery(SphereJPA sphereJPA, String spartaTable, String filter, int maxRow) {
        // The left outer join plus "sparta.file_id is null" keeps only files absent from the
        // sparta table. The left join to attribute_cache alone does not drop files that have no
        // cache row.
        String query = "select f.id from `file` f\n"
            + "left join attribute_cache ac\n"
            + "on f.id = ac.file_id\n"
            + "left outer join " + spartaTable + " sparta\n"
            + "on f.id = sparta.file_id \n"
            + "where sparta.file_id is null and f.filetype = 'fits'";
        // A null or blank filter adds no condition; otherwise the trimmed fragment is ANDed to the
        // WHERE clause.
        if (filter != null && !filter.isBlank()) {
            query += " and " + filter.trim();
        }
        // Ascending obs_date means the earliest observations are returned first, capped at maxRow
        // rows.
        query += "\n order by ac.obs_date limit " + maxRow + ";";
        return sphereJPA.createNativeQuery(query);
    }

    public List<File> findSpartaFiles(SphereJPA sphereJPA, String spartaTable, String filter, int maxRow) {
        List<File> result = Collections.EMPTY_LIST;
        // A null table name returns the empty list without running any query.
        if (spartaTable != null) {
            List fileIds = sphereJPA.retryGetResultList(
                (jpa) -> selectSpartaFileIdsQuery(jpa, spartaTable, filter, maxRow),
                String.format(
                    "get sparta files for %s entity",
                    spartaTable
                )
            );
            result = selectSpartaFiles(sphereJPA, fileIds);
        }
        return result;
    }

    @Override
    public List<File> findSpartaFiles(SphereJPA sphereJPA, String spartaTable, ZonedDateTime startDate, ZonedDateTime endDate, int maxRow) {
        // This overload always queries, builds its filter from the two dates and logs how many
        // files it found.
        List fileIds = sphereJPA.retryGetResultList(
            (jpa) -> selectSpartaFileIdsQuery(jpa, spartaTable, startDate, endDate, maxRow),
            String.format(
                "get sparta files for %s entity between %s and %s",
                spartaTable,
                startDate.toLocalDateTime(),
                endDate.toLocalDateTime()
            )
        );
        List<File> result = selectSpartaFiles(sphereJPA, fileIds);
        LOG.info("found {} sparta files between {} and {} not yet stored in {}", result.size(), startDate, endDate, spartaTable);
        return result;
    }

}
