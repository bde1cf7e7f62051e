/*
 * Lists each persistent attribute of the AttributeCacheExtended entity as a typed static handle
 * that criteria queries use in place of string attribute names. The JPA provider finds the class
 * through its annotation and assigns the fields when the persistence unit starts. Until then every
 * field is null. Each handle pairs the entity type with the attribute's Java type. For example,
 * root.get(AttributeCacheExtended_.esoTelAz) yields a Path<Double>, so comparing it with a String
 * does not compile. Field names must match the entity's attribute names for the provider to bind
 * them.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The annotation names the entity this class describes, and the provider matches the fields below
 * to that entity's attributes by name.
 */
@StaticMetamodel(AttributeCacheExtended.class)
public class AttributeCacheExtended_ {

	/**
	 * Every field is public static volatile with no initializer. The provider assigns it during
	 * startup, and volatile makes that assignment visible to the other threads that later build
	 * queries.
	 */
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiWindsp;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoAosIrwfsMode;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelIaFwhmlin;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoOcsDpiH2rtStokes;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns1Opti2Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoInsCombVcor;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAirmStart;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns4CombInd;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns3Opti5Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoDprCatg;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns3Opti6Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns4Opti10Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoInsCombPola;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns1Filt2Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoAosIrloopState;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoObsTargName;
	/**
	 * Integer handles give Expression<Integer> paths, so numeric criteria such as cb.ge(path, 2)
	 * apply without casting.
	 */
	public static volatile SingularAttribute<AttributeCacheExtended, Integer> esoTplNexp;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelParangStart;
	/**
	 * Typed String, unlike esoDetSeq1Dit below which is Double, so comparisons on this handle are
	 * textual: "10" sorts before "9".
	 */
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoDetDit1;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns4Opti16Name;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoIns4Temp422Val;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoIns4Sens428Val;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoTplId;
	public static volatile SingularAttribute<AttributeCacheExtended, Integer> esoDetNdit;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiTau0;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoAosPuploopState;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns4Opti17Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoSeqArm;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoIns4Drot2Posang;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoAosTtloopState;
	/**
	 * Typed with the AttributeCache entity rather than a scalar, so it serves as a join target.
	 * root.join(AttributeCacheExtended_.attributeCache) reaches the attributes listed in
	 * AttributeCache_.
	 */
	public static volatile SingularAttribute<AttributeCacheExtended, AttributeCache> attributeCache;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoAosHoloopState;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiTemp;
	/**
	 * Integer held alongside the attributeCache reference, so criteria can filter on it directly
	 * without a join.
	 */
	public static volatile SingularAttribute<AttributeCacheExtended, Integer> attributeCacheId;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelIaFwhmlinobs;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelParangEnd;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoAosViswfsMode;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoDetSeq1Dit;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAz;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns3Mode;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoObsProgId;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiFwhmStart;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoDprTech;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiFwhmEnd;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoIns4Drot3Posang;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiPresStart;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoInsCombIcor;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns3Opti17Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns3Opti2Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns4Filt2Name;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoInsCombIflt;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAirmEnd;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiPresEnd;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoIns4Drot1Posang;
	/**
	 * Date-typed, as is esoObsStart, so range filters such as cb.between(path, from, to) take
	 * java.util.Date bounds.
	 */
	public static volatile SingularAttribute<AttributeCacheExtended, Date> esoTplStart;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelIaFwhm;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoIns4Opti11Name;
	public static volatile SingularAttribute<AttributeCacheExtended, Date> esoObsStart;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoDetReadCurname;
	public static volatile SingularAttribute<AttributeCacheExtended, String> esoDprType;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiRhum;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAlt;
	public static volatile SingularAttribute<AttributeCacheExtended, Double> esoTelAmbiWinddir;
	public static volatile SingularAttribute<AttributeCacheExtended, Integer> esoTplExpno;

}
