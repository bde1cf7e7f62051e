/*
 * Shared JPQL lookups for File entities, either through the File.findByFilename named query or by
 * a list of ids. Any failure is logged and rethrown as PersistenceException, and an empty list is
 * returned when no query is run.
 */
package fr.torsator.ipag.sphere.jpa.entity.query;

import fr.torsator.ipag.sphere.jpa.entity.File;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.util.Collections;
import java.util.List;

import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class FileJQLQuery extends AbstractFileQuery {

    private final static Logger LOG = LoggerFactory.getLogger(FileJQLQuery.class);

    public FileJQLQuery() {
        super();
    }

    @Override
    public List<File> findByFilename(SphereJPA sphereJPA, final String filename) {
        // The empty default is only returned when no exception occurs, because the catch block
        // always rethrows.
        List<File> files = Collections.EMPTY_LIST;
        try {
            TypedQuery<File> query = sphereJPA.createNamedQuery(File.class, "File.findByFilename");
            query.setParameter("filename", filename);
            files = query.getResultList();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new PersistenceException(e.getMessage(), e);
        }
        // This line only runs after a successful query, so the size call always touches a real
        // result list.
        files.size();   // lazy fetch
        return files;
    }

    /**
     * Loads the File entities for ids that a subclass's native query selected. An empty id list
     * skips the query, because an IN clause with no values is not valid, and the immutable empty
     * list is returned.
     */
    protected List<File> selectSpartaFiles(SphereJPA jpa, List<Long> fileIds) {
        List<File> asmFiles = Collections.EMPTY_LIST;
        if (!fileIds.isEmpty()) {
            try {
                TypedQuery<File> query = jpa.createQuery(File.class, "select f from File f where f.id in :fileIds");
                query.setParameter("fileIds", fileIds);
                asmFiles = query.getResultList();
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                throw new PersistenceException(e.getMessage(), e);
            }
        }
        return asmFiles;
    }

}
