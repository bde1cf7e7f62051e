package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Metamodel for FileExtensionKeyword, filled by the JPA provider at startup.
 */
@StaticMetamodel(FileExtensionKeyword.class)
public class FileExtensionKeyword_ {

    public static volatile SingularAttribute<FileExtensionKeyword, Keyword> keyword;

}
