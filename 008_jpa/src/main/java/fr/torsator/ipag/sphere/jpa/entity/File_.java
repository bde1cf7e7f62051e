package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.CollectionAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel for File, filled by the JPA provider at startup.
 */
@StaticMetamodel(File.class)
public class File_ {

    public static volatile CollectionAttribute<File, FileExtension> fileExtensionCollection;

}
