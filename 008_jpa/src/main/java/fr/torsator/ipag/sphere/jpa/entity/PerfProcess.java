/*
 * Maps one row of the perf_process table, which holds measured and estimated figures for running a
 * process on a perf server. Rows are identified by a composite key of id, processId and
 * perfServerId, and equality and hashing use only that key. The process and perfServer
 * associations read the same foreign-key columns as the key but never write them. So a row is
 * pointed at another process or server only through its key; the association fields just expose
 * the joined entities. The remaining fields are plain column mappings with accessors.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.math.BigInteger;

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
 * The named queries comprise one lookup per key component and one per non-key column, each binding
 * a parameter named after the field it compares.
 */
@Entity
@Table(name = "perf_process")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "PerfProcess.findAll", query = "SELECT p FROM PerfProcess p"),
    @NamedQuery(name = "PerfProcess.findById", query = "SELECT p FROM PerfProcess p WHERE p.perfProcessPK.id = :id"),
    @NamedQuery(name = "PerfProcess.findByProcessId", query = "SELECT p FROM PerfProcess p WHERE p.perfProcessPK.processId = :processId"),
    @NamedQuery(name = "PerfProcess.findByPerfServerId", query = "SELECT p FROM PerfProcess p WHERE p.perfProcessPK.perfServerId = :perfServerId"),
    @NamedQuery(name = "PerfProcess.findByOptions", query = "SELECT p FROM PerfProcess p WHERE p.options = :options"),
    @NamedQuery(name = "PerfProcess.findByServerOptions", query = "SELECT p FROM PerfProcess p WHERE p.serverOptions = :serverOptions"),
    @NamedQuery(name = "PerfProcess.findByEstimatedDuration", query = "SELECT p FROM PerfProcess p WHERE p.estimatedDuration = :estimatedDuration"),
    @NamedQuery(name = "PerfProcess.findByDuration", query = "SELECT p FROM PerfProcess p WHERE p.duration = :duration"),
    @NamedQuery(name = "PerfProcess.findByPerformance", query = "SELECT p FROM PerfProcess p WHERE p.performance = :performance"),
    @NamedQuery(name = "PerfProcess.findByPerformanceDeviation", query = "SELECT p FROM PerfProcess p WHERE p.performanceDeviation = :performanceDeviation"),
    @NamedQuery(name = "PerfProcess.findByInputSize", query = "SELECT p FROM PerfProcess p WHERE p.inputSize = :inputSize"),
    @NamedQuery(name = "PerfProcess.findByOutputSize", query = "SELECT p FROM PerfProcess p WHERE p.outputSize = :outputSize"),
    @NamedQuery(name = "PerfProcess.findByExtraOutputSize", query = "SELECT p FROM PerfProcess p WHERE p.extraOutputSize = :extraOutputSize"),
    @NamedQuery(name = "PerfProcess.findByMainInputSize", query = "SELECT p FROM PerfProcess p WHERE p.mainInputSize = :mainInputSize"),
    @NamedQuery(name = "PerfProcess.findByFetchSize", query = "SELECT p FROM PerfProcess p WHERE p.fetchSize = :fetchSize"),
    @NamedQuery(name = "PerfProcess.findByMemory", query = "SELECT p FROM PerfProcess p WHERE p.memory = :memory"),
    @NamedQuery(name = "PerfProcess.findByMemoryRatio", query = "SELECT p FROM PerfProcess p WHERE p.memoryRatio = :memoryRatio"),
    @NamedQuery(name = "PerfProcess.findByCpu", query = "SELECT p FROM PerfProcess p WHERE p.cpu = :cpu"),
    @NamedQuery(name = "PerfProcess.findByCoresNb", query = "SELECT p FROM PerfProcess p WHERE p.coresNb = :coresNb")})
public class PerfProcess implements Serializable {

    private static final long serialVersionUID = 1L;

    // Composite key built from id, processId and perfServerId, as the int constructor below shows;
    // it is also the only input to hashCode and equals.
    @EmbeddedId
    protected PerfProcessPK perfProcessPK;

    // Required on persist, together with serverOptions; the three-argument constructor is the only
    // one that fills both.
    @Basic(optional = false)
    @Column(name = "options")
    private String options;

    @Basic(optional = false)
    @Column(name = "server_options")
    private String serverOptions;

    // Boxed Integer, Double and BigInteger fields map nullable columns, so an unmeasured value is
    // stored as null rather than 0.
    @Column(name = "estimated_duration")
    private Integer estimatedDuration;

    @Column(name = "duration")
    private Integer duration;

    @Column(name = "performance")
    private Double performance;

    @Column(name = "performance_deviation")
    private Double performanceDeviation;

    // BigInteger holds the size columns, so values beyond the long range fit without overflow.
    @Column(name = "input_size")
    private BigInteger inputSize;

    @Column(name = "output_size")
    private BigInteger outputSize;

    @Column(name = "extra_output_size")
    private BigInteger extraOutputSize;

    @Column(name = "main_input_size")
    private BigInteger mainInputSize;

    @Column(name = "fetch_size")
    private BigInteger fetchSize;

    @Column(name = "memory")
    private BigInteger memory;

    @Column(name = "memory_ratio")
    private Double memoryRatio;

    @Column(name = "cpu")
    private Double cpu;

    @Column(name = "cores_nb")
    private Integer coresNb;

    // Same column as the perfServerId key part; insertable and updatable false leave writes of
    // this column to the key, so this field only reads the joined PerfServer.
    @JoinColumn(name = "perf_server_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private PerfServer perfServer;

    // Read-only view of process_id like perfServer above; the processId in the embedded key
    // decides which process the stored row refers to.
    @JoinColumn(name = "process_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Process process;

    public PerfProcess() {
    }

    public PerfProcess(PerfProcessPK perfProcessPK) {
        this.perfProcessPK = perfProcessPK;
    }

    public PerfProcess(PerfProcessPK perfProcessPK, String options, String serverOptions) {
        this.perfProcessPK = perfProcessPK;
        this.options = options;
        this.serverOptions = serverOptions;
    }

    // Builds the key from three ints in the order id, processId, perfServerId; the associations
    // stay null until the entity is loaded or set explicitly.
    public PerfProcess(int id, int processId, int perfServerId) {
        this.perfProcessPK = new PerfProcessPK(id, processId, perfServerId);
    }

    public PerfProcessPK getPerfProcessPK() {
        return perfProcessPK;
    }

    public void setPerfProcessPK(PerfProcessPK perfProcessPK) {
        this.perfProcessPK = perfProcessPK;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getServerOptions() {
        return serverOptions;
    }

    public void setServerOptions(String serverOptions) {
        this.serverOptions = serverOptions;
    }

    public Integer getEstimatedDuration() {
        return estimatedDuration;
    }

    public void setEstimatedDuration(Integer estimatedDuration) {
        this.estimatedDuration = estimatedDuration;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Double getPerformance() {
        return performance;
    }

    public void setPerformance(Double performance) {
        this.performance = performance;
    }

    public Double getPerformanceDeviation() {
        return performanceDeviation;
    }

    public void setPerformanceDeviation(Double performanceDeviation) {
        this.performanceDeviation = performanceDeviation;
    }

    public BigInteger getInputSize() {
        return inputSize;
    }

    public void setInputSize(BigInteger inputSize) {
        this.inputSize = inputSize;
    }

    public BigInteger getOutputSize() {
        return outputSize;
    }

    public void setOutputSize(BigInteger outputSize) {
        this.outputSize = outputSize;
    }

    public BigInteger getExtraOutputSize() {
        return extraOutputSize;
    }

    public void setExtraOutputSize(BigInteger extraOutputSize) {
        this.extraOutputSize = extraOutputSize;
    }

    public BigInteger getMainInputSize() {
        return mainInputSize;
    }

    public void setMainInputSize(BigInteger mainInputSize) {
        this.mainInputSize = mainInputSize;
    }

    public BigInteger getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(BigInteger fetchSize) {
        this.fetchSize = fetchSize;
    }

    public BigInteger getMemory() {
        return memory;
    }

    public void setMemory(BigInteger memory) {
        this.memory = memory;
    }

    public Double getMemoryRatio() {
        return memoryRatio;
    }

    public void setMemoryRatio(Double memoryRatio) {
        this.memoryRatio = memoryRatio;
    }

    public Double getCpu() {
        return cpu;
    }

    public void setCpu(Double cpu) {
        this.cpu = cpu;
    }

    public Integer getCoresNb() {
        return coresNb;
    }

    public void setCoresNb(Integer coresNb) {
        this.coresNb = coresNb;
    }

    public PerfServer getPerfServer() {
        return perfServer;
    }

    // Changes only the in-memory reference; since the join column is not writable here, the stored
    // perf_server_id follows the key, not this value.
    public void setPerfServer(PerfServer perfServer) {
        this.perfServer = perfServer;
    }

    public Process getProcess() {
        return process;
    }

    // Same rule as setPerfServer: the stored process_id follows the key's processId, not this
    // reference.
    public void setProcess(Process process) {
        this.process = process;
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0; no other field contributes, so hashing agrees with equals.
        int hash = 0;
        hash += (perfProcessPK != null ? perfProcessPK.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof PerfProcess)) {
            return false;
        }
        PerfProcess other = (PerfProcess) object;
        // Returns false when only this key is null, or when this key is set and
        // PerfProcessPK.equals rejects the other's key; measurements and associations never affect
        // equality.
        if ((this.perfProcessPK == null && other.perfProcessPK != null) || (this.perfProcessPK != null && !this.perfProcessPK.equals(other.perfProcessPK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the class name and the key only, without the associations, so it does not touch
        // the related entities.
        return "fr.torsator.ipag.sphere.jpa.entity.PerfProcess[ perfProcessPK=" + perfProcessPK + " ]";
    }

}
