/*
 * Maps one row of preset_parameter, the link between a Preset and a Parameter that holds an
 * optional string value. The row is identified only by the preset id and parameter id pair in its
 * embedded key. Its two many-to-one references share the key's columns and are read-only, so the
 * key decides which preset and parameter a row belongs to. equals and hashCode rely on that key
 * alone.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "preset_parameter")
@XmlRootElement
@NamedQueries({
    // The preset and parameter filters use paths through presetParameterPK, because those columns
    // are mapped only inside the embedded key.
    @NamedQuery(name = "PresetParameter.findAll", query = "SELECT p FROM PresetParameter p"),
    @NamedQuery(name = "PresetParameter.findByPresetId", query = "SELECT p FROM PresetParameter p WHERE p.presetParameterPK.presetId = :presetId"),
    @NamedQuery(name = "PresetParameter.findByParameterId", query = "SELECT p FROM PresetParameter p WHERE p.presetParameterPK.parameterId = :parameterId"),
    @NamedQuery(name = "PresetParameter.findByValue", query = "SELECT p FROM PresetParameter p WHERE p.value = :value")})
public class PresetParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected PresetParameterPK presetParameterPK;
    // The value column has no optional=false, so null is a valid stored value.
    @Column(name = "value")
    private String value;
    // parameter_id is written through presetParameterPK.parameterId. Because this mapping is not
    // insertable and not updatable, setParameter does not change the stored column.
    @JoinColumn(name = "parameter_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Parameter parameter;
    // Read-only for the same reason. preset_id follows presetParameterPK.presetId.
    @JoinColumn(name = "preset_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Preset preset;

    public PresetParameter() {
    }

    public PresetParameter(PresetParameterPK presetParameterPK) {
        this.presetParameterPK = presetParameterPK;
    }

    // Builds a new key from the two ids. value and both references stay null until they are set.
    public PresetParameter(int presetId, int parameterId) {
        this.presetParameterPK = new PresetParameterPK(presetId, parameterId);
    }

    public PresetParameterPK getPresetParameterPK() {
        return presetParameterPK;
    }

    public void setPresetParameterPK(PresetParameterPK presetParameterPK) {
        this.presetParameterPK = presetParameterPK;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    public Preset getPreset() {
        return preset;
    }

    public void setPreset(Preset preset) {
        this.preset = preset;
    }

    // The result is the key's hash, or 0 when there is no key.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (presetParameterPK != null ? presetParameterPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // Two instances whose primary key is not set are considered equal
        if (!(object instanceof PresetParameter)) {
            return false;
        }
        PresetParameter other = (PresetParameter) object;
        // This fails only when exactly this key is null, or when this key is set and unequal. Two
        // null keys therefore compare equal.
        if ((this.presetParameterPK == null && other.presetParameterPK != null) || (this.presetParameterPK != null && !this.presetParameterPK.equals(other.presetParameterPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.PresetParameter[ presetParameterPK=" + presetParameterPK + " ]";
    }
    
}
