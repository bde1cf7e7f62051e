package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel for FileExtension, filled by the JPA provider at startup.
 */
@StaticMetamodel(FileExtension.class)
public class FileExtension_ {

    public static volatile CollectionAttribute<FileExtension, FileExtensionKeyword> fileExtensionKeywordCollection;

}
