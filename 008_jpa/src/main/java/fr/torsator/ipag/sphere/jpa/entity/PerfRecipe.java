/*
 * Maps one row of perf_recipe, keyed by a five-part composite key that names a recipe, a perf
 * server and two option strings. It also stores a usage count and optional performance figures.
 * The named queries each filter on a single attribute. The key-based ones go through the embedded
 * perfRecipePK path, and the others use plain columns. The recipe and perfServer links read the
 * same foreign-key columns that the key holds, so the key alone decides what gets written.
 * Identity, hashing and toString all come only from the key.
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

@Entity
@Table(name = "perf_recipe")
@XmlRootElement
@NamedQueries({
    // The id, recipeId, perfServerId, options and serverOptions filters name perfRecipePK in their
    // path, because those columns are mapped only inside the embedded key.
    @NamedQuery(name = "PerfRecipe.findAll", query = "SELECT p FROM PerfRecipe p"),
    @NamedQuery(name = "PerfRecipe.findById", query = "SELECT p FROM PerfRecipe p WHERE p.perfRecipePK.id = :id"),
    @NamedQuery(name = "PerfRecipe.findByRecipeId", query = "SELECT p FROM PerfRecipe p WHERE p.perfRecipePK.recipeId = :recipeId"),
    @NamedQuery(name = "PerfRecipe.findByPerfServerId", query = "SELECT p FROM PerfRecipe p WHERE p.perfRecipePK.perfServerId = :perfServerId"),
    @NamedQuery(name = "PerfRecipe.findByOptions", query = "SELECT p FROM PerfRecipe p WHERE p.perfRecipePK.options = :options"),
    @NamedQuery(name = "PerfRecipe.findByServerOptions", query = "SELECT p FROM PerfRecipe p WHERE p.perfRecipePK.serverOptions = :serverOptions"),
    @NamedQuery(name = "PerfRecipe.findByUsageCount", query = "SELECT p FROM PerfRecipe p WHERE p.usageCount = :usageCount"),
    @NamedQuery(name = "PerfRecipe.findByPerformance", query = "SELECT p FROM PerfRecipe p WHERE p.performance = :performance"),
    @NamedQuery(name = "PerfRecipe.findByMinMemory", query = "SELECT p FROM PerfRecipe p WHERE p.minMemory = :minMemory"),
    @NamedQuery(name = "PerfRecipe.findByMemoryRatio", query = "SELECT p FROM PerfRecipe p WHERE p.memoryRatio = :memoryRatio"),
    @NamedQuery(name = "PerfRecipe.findByCpu", query = "SELECT p FROM PerfRecipe p WHERE p.cpu = :cpu"),
    @NamedQuery(name = "PerfRecipe.findByCoresNb", query = "SELECT p FROM PerfRecipe p WHERE p.coresNb = :coresNb")})
public class PerfRecipe implements Serializable {
    private static final long serialVersionUID = 1L;
    // Composite primary key. Its recipeId and perfServerId fields are the values that get written
    // to recipe_id and perf_server_id.
    @EmbeddedId
    protected PerfRecipePK perfRecipePK;
    // This column is non-optional and uses a primitive int, so an entity built without a count is
    // stored as 0, not null.
    @Basic(optional = false)
    @Column(name = "usage_count")
    private int usageCount;
    @Column(name = "performance")
    private Double performance;
    @Column(name = "min_memory")
    private BigInteger minMemory;
    @Column(name = "memory_ratio")
    private Double memoryRatio;
    @Column(name = "cpu")
    private Double cpu;
    @Column(name = "cores_nb")
    private Integer coresNb;
    // This mapping is insertable=false and updatable=false because perf_server_id is already
    // written through the key. Calling setPerfServer does not change the stored column, so to move
    // the row you change perfRecipePK.perfServerId.
    @JoinColumn(name = "perf_server_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private PerfServer perfServer;
    // Read-only in the same way as perfServer. recipe_id is written only through
    // perfRecipePK.recipeId.
    @JoinColumn(name = "recipe_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Recipe recipe;

    public PerfRecipe() {
    }

    // Sets only the key. usageCount stays 0 and every optional column stays null.
    public PerfRecipe(PerfRecipePK perfRecipePK) {
        this.perfRecipePK = perfRecipePK;
    }

    // Sets the key and the one non-optional plain column, which is the least data needed for an
    // insert.
    public PerfRecipe(PerfRecipePK perfRecipePK, int usageCount) {
        this.perfRecipePK = perfRecipePK;
        this.usageCount = usageCount;
    }

    // Builds a new key from the five parts. It keeps no reference to any key the caller already
    // holds.
    public PerfRecipe(int id, int recipeId, int perfServerId, String options, String serverOptions) {
        this.perfRecipePK = new PerfRecipePK(id, recipeId, perfServerId, options, serverOptions);
    }

    public PerfRecipePK getPerfRecipePK() {
        return perfRecipePK;
    }

    public void setPerfRecipePK(PerfRecipePK perfRecipePK) {
        this.perfRecipePK = perfRecipePK;
    }

    public int getUsageCount() {
        return usageCount;
    }

    public void setUsageCount(int usageCount) {
        this.usageCount = usageCount;
    }

    public Double getPerformance() {
        return performance;
    }

    public void setPerformance(Double performance) {
        this.performance = performance;
    }

    public BigInteger getMinMemory() {
        return minMemory;
    }

    public void setMinMemory(BigInteger minMemory) {
        this.minMemory = minMemory;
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

    public void setPerfServer(PerfServer perfServer) {
        this.perfServer = perfServer;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }

    // The result equals the key's hash, or 0 when the key is unset. Because of this, all entities
    // with no key land in the same bucket.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (perfRecipePK != null ? perfRecipePK.hashCode() : 0);
        return hash;
    }

    // Because of the check below, two unsaved instances without keys both count as equal. Put in a
    // HashSet, they collapse into one element. A subclass instance also passes the instanceof
    // test.
    @Override
    public boolean equals(Object object) {
        // Two instances whose primary key is not set are considered equal
        if (!(object instanceof PerfRecipe)) {
            return false;
        }
        PerfRecipe other = (PerfRecipe) object;
        // This rejects the case where only this side's key is null. When this key is set, the
        // other side's null key is rejected by PerfRecipePK.equals, because its instanceof check
        // fails on null.
        if ((this.perfRecipePK == null && other.perfRecipePK != null) ||
            (this.perfRecipePK != null &&
                !this.perfRecipePK.equals(other.perfRecipePK))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // The text shows only the class name and the key, so it never touches the lazy-loadable
        // perfServer or recipe references.
        return "fr.torsator.ipag.sphere.jpa.entity.PerfRecipe[ perfRecipePK=" + perfRecipePK + " ]";
    }

}
