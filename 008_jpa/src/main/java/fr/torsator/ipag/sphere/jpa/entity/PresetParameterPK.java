/*
 * Composite key embedded in PresetParameter, made of a preset id and a parameter id. It is
 * compared field by field and hashed as the sum of the two fields.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class PresetParameterPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "preset_id")
    private int presetId;
    @Basic(optional = false)
    @Column(name = "parameter_id")
    private int parameterId;

    public PresetParameterPK() {
    }

    public PresetParameterPK(int presetId, int parameterId) {
        this.presetId = presetId;
        this.parameterId = parameterId;
    }

    public int getPresetId() {
        return presetId;
    }

    public void setPresetId(int presetId) {
        this.presetId = presetId;
    }

    public int getParameterId() {
        return parameterId;
    }

    public void setParameterId(int parameterId) {
        this.parameterId = parameterId;
    }

    /**
     * A plain sum, so swapped pairs collide. For example, presetId=1, parameterId=2 and
     * presetId=2, parameterId=1 both hash to 3, but equals rejects the pair.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += presetId;
        hash += parameterId;
        return hash;
    }

    /**
     * Equal only when both ids match. Null or any object that is not a PresetParameterPK returns
     * false.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PresetParameterPK)) {
            return false;
        }
        PresetParameterPK other = (PresetParameterPK) object;
        if (this.presetId != other.presetId) {
            return false;
        }
        if (this.parameterId != other.parameterId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.PresetParameterPK[ presetId=" + presetId + ", parameterId=" + parameterId + " ]";
    }
    
}
