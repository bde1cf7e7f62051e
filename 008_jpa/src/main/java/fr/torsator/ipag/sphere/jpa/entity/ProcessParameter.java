/*
 * Maps one row of process_parameter, which joins a Process to a Parameter and stores a string
 * value for that pair. The embedded ProcessParameterPK, built from the two foreign key ids,
 * identifies the row. The process and parameter references map those same two columns read-only,
 * so the key decides what gets written and the references only load the linked entities. Equality
 * and hashing use the key alone.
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

/**
 * Link table between Parameters and Processes
 *
 * @see Process
 * 
 */
@Entity
@Table(name = "process_parameter")
@XmlRootElement
@NamedQueries({
        // Each named query filters on one column. The two id queries reach into the embedded key,
        // so callers bind an int to :processId or :parameterId, while findByValue compares the
        // string exactly.
        @NamedQuery(name = "ProcessParameter.findAll", query = "SELECT p FROM ProcessParameter p"),
        @NamedQuery(name = "ProcessParameter.findByProcessId", query = "SELECT p FROM ProcessParameter p WHERE p.processParameterPK.processId = :processId"),
        @NamedQuery(name = "ProcessParameter.findByParameterId", query = "SELECT p FROM ProcessParameter p WHERE p.processParameterPK.parameterId = :parameterId"),
        @NamedQuery(name = "ProcessParameter.findByValue", query = "SELECT p FROM ProcessParameter p WHERE p.value = :value")})
public class ProcessParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected ProcessParameterPK processParameterPK;
    @Column(name = "value")
    private String value;
    // Insert and update are off because parameter_id is already written through
    // processParameterPK. Assigning a different Parameter here does not change the stored foreign
    // key; the key has to change instead.
    @JoinColumn(name = "parameter_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Parameter parameter;
    @JoinColumn(name = "process_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Process process;

    public ProcessParameter() {
    }

    public ProcessParameter(ProcessParameterPK processParameterPK) {
        this.processParameterPK = processParameterPK;
    }

    // Builds the key from the two ids in process-then-parameter order. The process and parameter
    // references stay null until the entity is loaded or they are set by hand.
    public ProcessParameter(int processId, int parameterId) {
        this.processParameterPK = new ProcessParameterPK(processId, parameterId);
    }

    public ProcessParameterPK getProcessParameterPK() {
        return processParameterPK;
    }

    public void setProcessParameterPK(ProcessParameterPK processParameterPK) {
        this.processParameterPK = processParameterPK;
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

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    @Override
    public int hashCode() {
        // Returns the key's hash, or 0 when no key is set, so instances with equal keys hash alike
        // whatever their value.
        int hash = 0;
        hash += (processParameterPK != null ? processParameterPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ProcessParameter)) {
            return false;
        }
        ProcessParameter other = (ProcessParameter) object;
        // Unequal when only this key is null or when both keys are set but differ. The value and
        // the linked entities are never compared.
        if ((this.processParameterPK == null && other.processParameterPK != null) || (this.processParameterPK != null && !this.processParameterPK.equals(other.processParameterPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.ProcessParameter[ processParameterPK=" + processParameterPK + " ]";
    }

}
