/*
 * Maps one row of process_reduced_data, linking a Process to a ReducedData item together with a
 * required in_out string. The embedded ProcessReducedDataPK, built from both ids, identifies the
 * row. The process and reducedData references map the same columns read-only and only load the
 * linked entities. Equality and hashing depend on the key alone, so inOut does not affect them.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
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
 * Link table between Processes and Reduced Data
 *
 * @see Process
 * @see ReducedData
 * 
 * 
 */
@Entity
@Table(name = "process_reduced_data")
@XmlRootElement
@NamedQueries({
        // findByProcessId and findByReducedDataId bind ints to fields inside the embedded key,
        // while findByInOut matches the in_out string exactly.
        @NamedQuery(name = "ProcessReducedData.findAll", query = "SELECT p FROM ProcessReducedData p"),
        @NamedQuery(name = "ProcessReducedData.findByProcessId", query = "SELECT p FROM ProcessReducedData p WHERE p.processReducedDataPK.processId = :processId"),
        @NamedQuery(name = "ProcessReducedData.findByReducedDataId", query = "SELECT p FROM ProcessReducedData p WHERE p.processReducedDataPK.reducedDataId = :reducedDataId"),
        @NamedQuery(name = "ProcessReducedData.findByInOut", query = "SELECT p FROM ProcessReducedData p WHERE p.inOut = :inOut")})
public class ProcessReducedData implements Serializable {
    private static final long serialVersionUID = 1L;
    @EmbeddedId
    protected ProcessReducedDataPK processReducedDataPK;
    // The column is marked non-optional, so a row needs an inOut. The (key, inOut) constructor is
    // the only constructor that sets it.
    @Basic(optional = false)
    @Column(name = "in_out")
    private String inOut;
    // Insert and update are off because process_id is written through processReducedDataPK; to
    // relink a row, change the key rather than this reference.
    @JoinColumn(name = "process_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Process process;
    @JoinColumn(name = "reduced_data_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private ReducedData reducedData;

    public ProcessReducedData() {
    }

    public ProcessReducedData(ProcessReducedDataPK processReducedDataPK) {
        this.processReducedDataPK = processReducedDataPK;
    }

    public ProcessReducedData(ProcessReducedDataPK processReducedDataPK, String inOut) {
        this.processReducedDataPK = processReducedDataPK;
        this.inOut = inOut;
    }

    // Leaves inOut null, so setInOut has to be called before persisting, since the in_out column
    // is declared non-optional.
    public ProcessReducedData(int processId, int reducedDataId) {
        this.processReducedDataPK = new ProcessReducedDataPK(processId, reducedDataId);
    }

    public ProcessReducedDataPK getProcessReducedDataPK() {
        return processReducedDataPK;
    }

    public void setProcessReducedDataPK(ProcessReducedDataPK processReducedDataPK) {
        this.processReducedDataPK = processReducedDataPK;
    }

    public String getInOut() {
        return inOut;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public Process getProcess() {
        return process;
    }

    public void setProcess(Process process) {
        this.process = process;
    }

    public ReducedData getReducedData() {
        return reducedData;
    }

    public void setReducedData(ReducedData reducedData) {
        this.reducedData = reducedData;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Delegates to the key's hash, and gives 0 when the key is null.
        hash += (processReducedDataPK != null ? processReducedDataPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof ProcessReducedData)) {
            return false;
        }
        ProcessReducedData other = (ProcessReducedData) object;
        // Returns false when only this key is null or when the keys differ. inOut and the linked
        // entities are ignored.
        if ((this.processReducedDataPK == null && other.processReducedDataPK != null) || (this.processReducedDataPK != null && !this.processReducedDataPK.equals(other.processReducedDataPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.ProcessReducedData[ processReducedDataPK=" + processReducedDataPK + " ]";
    }

}
