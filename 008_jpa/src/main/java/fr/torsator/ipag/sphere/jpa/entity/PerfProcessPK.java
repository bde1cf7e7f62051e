/*
 * Holds the three integer columns that together identify one perf_process row, embedded so the
 * persistence provider can treat them as a single key. Keys are compared by value: equals requires
 * all three columns to match, and hashCode mixes the same three fields, so keys work in hash-based
 * maps and sets.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Composite primary key of perf_process.
 */
@Embeddable
public class PerfProcessPK implements Serializable {
    @Basic(optional = false)
    @Column(name = "id")
    private int id;
    @Basic(optional = false)
    @Column(name = "process_id")
    private int processId;
    @Basic(optional = false)
    @Column(name = "perf_server_id")
    private int perfServerId;

    /**
     * JPA builds the key through this no-argument constructor when reading rows; all three fields
     * start at 0.
     */
    public PerfProcessPK() {
    }

    public PerfProcessPK(int id, int processId, int perfServerId) {
        this.id = id;
        this.processId = processId;
        this.perfServerId = perfServerId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProcessId() {
        return processId;
    }

    public void setProcessId(int processId) {
        this.processId = processId;
    }

    public int getPerfServerId() {
        return perfServerId;
    }

    public void setPerfServerId(int perfServerId) {
        this.perfServerId = perfServerId;
    }

    @Override
    public int hashCode() {
        // Folds the fields in order with multiplier 31, so id=1, processId=2, perfServerId=3 gives
        // 31*(31*1+2)+3 = 1026; overflow just wraps.
        return 31 * (31 * id + processId) + perfServerId;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false without a separate null
        // check.
        if (!(object instanceof PerfProcessPK)) {
            return false;
        }
        PerfProcessPK other = (PerfProcessPK) object;
        return id == other.id && processId == other.processId && perfServerId == other.perfServerId;
    }

    @Override
    public String toString() {
        return "PerfProcessPK[ id=" + id + ", processId=" + processId + ", perfServerId=" + perfServerId + " ]";
    }

}
