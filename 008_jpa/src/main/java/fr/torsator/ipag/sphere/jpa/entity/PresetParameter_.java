/*
 * Static JPA metamodel for PresetParameter, filled by the provider. The key parts are reached
 * through presetParameterPK combined with PresetParameterPK_.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PresetParameter.class)
public class PresetParameter_ {

    public static volatile SingularAttribute<PresetParameter, PresetParameterPK> presetParameterPK;
    public static volatile SingularAttribute<PresetParameter, Parameter> parameter;
    public static volatile SingularAttribute<PresetParameter, Preset> preset;
    public static volatile SingularAttribute<PresetParameter, String> value;

}
