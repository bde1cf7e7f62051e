/*
 * Database test that stores a keyword, a file, a file extension, a header value tying the keyword
 * to that extension, and an attribute cache row for the file. It then checks three things: the
 * file is found by name through the MySQL query, the cache row is found by keyword, and the cache
 * row reports the header value for that keyword.
 */
package fr.torsator.ipag.sphere.jpa;

import static fr.torsator.ipag.sphere.jpa.Db.JPA;
import static org.junit.jupiter.api.Assertions.*;

import fr.torsator.ipag.sphere.jpa.entity.AttributeCache;
import fr.torsator.ipag.sphere.jpa.entity.File;
import fr.torsator.ipag.sphere.jpa.entity.FileExtension;
import fr.torsator.ipag.sphere.jpa.entity.FileExtensionKeyword;
import fr.torsator.ipag.sphere.jpa.entity.Keyword;
import fr.torsator.ipag.sphere.jpa.entity.query.FileMySQLQuery;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AttributeCacheTest {

    @Test
    void findsFilesAndHeaderValuesByKeyword() {
        Keyword keyword = new Keyword();
        keyword.setName(Db.unique("KW "));
        JPA.persist(keyword);
        File file = new File();
        file.setFilename(Db.unique("file") + ".fits");
        file.setFiletype("fits");
        FileExtension extension = new FileExtension();
        extension.setFileId(file);
        FileExtensionKeyword value = new FileExtensionKeyword();
        value.setFileExtension(extension);
        value.setKeyword(keyword);
        value.setCoreValue("HD 1");
        AttributeCache ac = new AttributeCache();
        ac.setFileId(file);
        // Order matters: each object is stored after the objects it refers to (file, then
        // extension, then value, then cache).
        for (Object o : List.of(file, extension, value, ac)) {
            JPA.persist(o);
        }
        // Persisting the child side does not fill the parents' in-memory inverse collections, so
        // they are set by hand here.
        file.setFileExtensionCollection(List.of(extension));
        extension.setFileExtensionKeywordCollection(List.of(value));

        assertEquals(List.of(file), new FileMySQLQuery().findByFilename(JPA, file.getFilename()));
        List<AttributeCache> found = AttributeCache.getAttributeCaches(JPA, false, false, keyword.getName());
        assertEquals(List.of(ac), found);
        // Two keywords are asked for but only one has a value, so the map holds just that one
        // entry.
        assertEquals(Map.of(keyword.getName(), "HD 1"), found.get(0).getKeywordValues(keyword.getName(), "OTHER"));
    }
}
