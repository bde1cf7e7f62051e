/*
 * Composite primary key embedded in PerfRecipe. It holds three integer ids and two option strings,
 * all mapped as non-optional columns. equals compares all five fields, and hashCode adds them
 * together, so the two stay consistent with each other.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class PerfRecipePK implements Serializable {
    @Basic(optional = false)
    @Column(name = "id")
    private int id;
    @Basic(optional = false)
    @Column(name = "recipe_id")
    private int recipeId;
    @Basic(optional = false)
    @Column(name = "perf_server_id")
    private int perfServerId;
    @Basic(optional = false)
    @Column(name = "options")
    private String options;
    @Basic(optional = false)
    @Column(name = "server_options")
    private String serverOptions;

    public PerfRecipePK() {
    }

    /**
     * Stores the strings as given. A null here still breaks the non-optional column constraint on
     * insert.
     */
    public PerfRecipePK(int id, int recipeId, int perfServerId, String options, String serverOptions) {
        this.id = id;
        this.recipeId = recipeId;
        this.perfServerId = perfServerId;
        this.options = options;
        this.serverOptions = serverOptions;
    }

    public int getId() {
        return id;
    }

    /**
     * Changing any key field changes hashCode. An instance must not be mutated while it sits in a
     * hash-based collection or serves as a managed entity's identity.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public int getPerfServerId() {
        return perfServerId;
    }

    public void setPerfServerId(int perfServerId) {
        this.perfServerId = perfServerId;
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

    /**
     * A plain sum that wraps on int overflow without error. Example: id=1, recipeId=2,
     * perfServerId=3 and id=3, recipeId=2, perfServerId=1 both give 6 plus the string hashes, so
     * they collide, though equals still tells them apart.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += id;
        hash += recipeId;
        hash += perfServerId;
        hash += (options != null ? options.hashCode() : 0);
        hash += (serverOptions != null ? serverOptions.hashCode() : 0);
        return hash;
    }

    /**
     * Compares the three ints first, then each string with null-safe equality. Two null options
     * count as equal, while null against "" does not.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PerfRecipePK)) {
            return false;
        }
        PerfRecipePK other = (PerfRecipePK) object;
        if (this.id != other.id) {
            return false;
        }
        if (this.recipeId != other.recipeId) {
            return false;
        }
        if (this.perfServerId != other.perfServerId) {
            return false;
        }
        if ((this.options == null && other.options != null) || (this.options != null && !this.options.equals(other.options))) {
            return false;
        }
        if ((this.serverOptions == null && other.serverOptions != null) || (this.serverOptions != null && !this.serverOptions.equals(other.serverOptions))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.PerfRecipePK[ id=" + id + ", recipeId=" + recipeId + ", perfServerId=" + perfServerId + ", options=" + options + ", serverOptions=" + serverOptions + " ]";
    }
    
}
