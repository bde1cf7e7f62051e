/*
 * Typed static handles for each persistent attribute of the AttributeCache entity, assigned by the
 * JPA provider at persistence-unit startup and null before that. Criteria queries use them to
 * select, filter and join on AttributeCache with compile-time type checks. Several handles are
 * typed with other entities: Batch, Process, File, RawData, ReducedData and
 * AttributeCacheExtended. These mark the relations a query can join through.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AttributeCache.class)
public class AttributeCache_ {

	public static volatile SingularAttribute<AttributeCache, String> proType;
	public static volatile SingularAttribute<AttributeCache, Date> obsNight;
	public static volatile SingularAttribute<AttributeCache, String> coro;
	public static volatile SingularAttribute<AttributeCache, Double> coordDEC;
	public static volatile SingularAttribute<AttributeCache, String> progId;
	public static volatile SingularAttribute<AttributeCache, String> readoutMode;
	public static volatile SingularAttribute<AttributeCache, String> neutralDensity;
	public static volatile SingularAttribute<AttributeCache, String> proCateg;
	/**
	 * Integer handle for the attribute named id, used in equality filters such as
	 * cb.equal(root.get(AttributeCache_.id), 42).
	 */
	public static volatile SingularAttribute<AttributeCache, Integer> id;
	public static volatile SingularAttribute<AttributeCache, String> containerId;
	public static volatile SingularAttribute<AttributeCache, Double> mjdObs;
	public static volatile SingularAttribute<AttributeCache, String> piCoi;
	public static volatile SingularAttribute<AttributeCache, Double> coordRA;
	public static volatile SingularAttribute<AttributeCache, Double> starMagK;
	public static volatile SingularAttribute<AttributeCache, String> starLuminosity;
	public static volatile SingularAttribute<AttributeCache, String> dataType;
	public static volatile SingularAttribute<AttributeCache, String> dprCateg;
	public static volatile SingularAttribute<AttributeCache, String> starSpectralType;
	public static volatile SingularAttribute<AttributeCache, Double> starMagH;
	public static volatile SingularAttribute<AttributeCache, String> starSimplifiedSpectralType;
	public static volatile SingularAttribute<AttributeCache, Double> starMagG;
	public static volatile SingularAttribute<AttributeCache, String> instFilter;
	public static volatile SingularAttribute<AttributeCache, String> frameType;
	public static volatile SingularAttribute<AttributeCache, Date> directoryDate;
	public static volatile SingularAttribute<AttributeCache, String> dprType;
	/**
	 * Points at Batch. Batch.attributeCacheCollection is mapped by this attribute, so joins from a
	 * batch to its cache rows go through it.
	 */
	public static volatile SingularAttribute<AttributeCache, Batch> parentBatchId;
	public static volatile SingularAttribute<AttributeCache, String> object;
	public static volatile SingularAttribute<AttributeCache, String> derotatorMode;
	public static volatile SingularAttribute<AttributeCache, File> fileId;
	public static volatile SingularAttribute<AttributeCache, Integer> naxis3;
	public static volatile SingularAttribute<AttributeCache, Double> coordX;
	public static volatile SingularAttribute<AttributeCache, Double> coordY;
	public static volatile SingularAttribute<AttributeCache, Double> coordZ;
	public static volatile SingularAttribute<AttributeCache, Integer> naxis1;
	public static volatile SingularAttribute<AttributeCache, Integer> naxis2;
	/**
	 * Entity-typed handle; AttributeCacheExtended_.attributeCache points the other way, so a query
	 * can join in either direction.
	 */
	public static volatile SingularAttribute<AttributeCache, AttributeCacheExtended> attributeCacheExtended;
	public static volatile SingularAttribute<AttributeCache, String> instrument;
	public static volatile SingularAttribute<AttributeCache, RawData> rawDataId;
	public static volatile SingularAttribute<AttributeCache, Date> obsDate;
	/**
	 * Stored as String, whereas AttributeCacheExtended_.esoDetNdit is Integer, so numeric
	 * comparisons on that value belong on the extended handle.
	 */
	public static volatile SingularAttribute<AttributeCache, String> ndit;
	/**
	 * Process resolves to the entity type of this package, not java.lang.Process, because
	 * same-package types take precedence over the implicit java.lang import.
	 */
	public static volatile SingularAttribute<AttributeCache, Process> parentProcessId;
	public static volatile SingularAttribute<AttributeCache, String> dprTech;
	public static volatile SingularAttribute<AttributeCache, Double> starParallax;
	public static volatile SingularAttribute<AttributeCache, String> proTech;
	public static volatile SingularAttribute<AttributeCache, Double> expTime;
	/**
	 * Integer attribute separate from the String frameType above; filtering on one does not
	 * constrain the other.
	 */
	public static volatile SingularAttribute<AttributeCache, Integer> frameTypeId;
	public static volatile SingularAttribute<AttributeCache, ReducedData> reducedDataId;
	public static volatile SingularAttribute<AttributeCache, String> target;
	public static volatile SingularAttribute<AttributeCache, String> obsId;
	public static volatile SingularAttribute<AttributeCache, String> isStandard;
	public static volatile SingularAttribute<AttributeCache, Integer> starSimplifiedSpectralTypeValue;
	public static volatile SingularAttribute<AttributeCache, Integer> starLuminosityValue;

}
