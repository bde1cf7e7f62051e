/*
 * Static JPA metamodel for PresetParameterPK, giving Criteria paths typed handles on the preset
 * and parameter ids.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PresetParameterPK.class)
public class PresetParameterPK_ {

    public static volatile SingularAttribute<PresetParameterPK, Integer> parameterId;
    public static volatile SingularAttribute<PresetParameterPK, Integer> presetId;

}
