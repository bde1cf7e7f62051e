/*
 * An embeddable composite key that ties a star and a workspace to an occurrence type at one
 * computing time. Two keys are equal only when all four parts match. hashCode adds the parts'
 * hashes together, so it stays consistent with equals.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class StarOccurrencePK implements Serializable {
    
    /**
     * A sentinel made once when the class loads. Its time is fixed at that moment, starId and
     * workspaceId are 0 and type is null.
     */
    public static final StarOccurrencePK NULL = new StarOccurrencePK();

    @Basic(optional = false)
    @Column(name = "computing_time")
    @Temporal(TemporalType.TIMESTAMP)
    private Date computingTime;
    @Basic(optional = false)
    @Column(name = "star_id")
    private int starId;
    @Basic(optional = false)
    @Column(name = "workspace_id")
    private int workspaceId;
    @Basic(optional = false)
    @Column(name = "type")
    private String type;

   /**
    * Stamps the current clock reading, taken as a UTC date-time, and leaves the ids at 0 and type
    * null.
    */
   private StarOccurrencePK() {
      this.computingTime = Date.from(LocalDateTime.now().atZone(ZoneOffset.UTC).toInstant());
   }

   public StarOccurrencePK(Date computingTime, int starId, int workspaceId, String type) {
      this.computingTime = computingTime;
      this.starId = starId;
      this.workspaceId = workspaceId;
      this.type = type;
   }

   public Date getComputingTime() {
      return computingTime;
   }

   public void setComputingTime(Date computingTime) {
      this.computingTime = computingTime;
   }

   public int getStarId() {
      return starId;
   }

   public void setStarId(int starId) {
      this.starId = starId;
   }

   public int getWorkspaceId() {
      return workspaceId;
   }

   public void setWorkspaceId(int workspaceId) {
      this.workspaceId = workspaceId;
   }

   public String getType() {
      return type;
   }

   public void setType(String type) {
      this.type = type;
   }

   /**
    * The sum wraps around in int arithmetic on overflow. With starId 5 and workspaceId 3 the ids
    * add 8, and swapping them gives the same hash, which equals still tells apart.
    */
   @Override
   public int hashCode() {
      int hash = 0;
      hash += (computingTime != null ? computingTime.hashCode() : 0);
      hash += starId;
      hash += workspaceId;
      hash += (type != null ? type.hashCode() : 0);
      return hash;
   }

   @Override
   public boolean equals(Object object) {
      // TODO: Warning - this method won't work in the case the id fields are not set
      if (!(object instanceof StarOccurrencePK)) {
         return false;
      }
      StarOccurrencePK other = (StarOccurrencePK) object;
      // Date.equals compares millisecond values, so two keys match only if their times agree to
      // the millisecond.
      if ((this.computingTime == null && other.computingTime != null) || (this.computingTime != null && !this.computingTime.equals(other.computingTime))) {
         return false;
      }
      if (this.starId != other.starId) {
         return false;
      }
      if (this.workspaceId != other.workspaceId) {
         return false;
      }
      if ((this.type == null && other.type != null) || (this.type != null && !this.type.equals(other.type))) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      return "fr.torsator.ipag.sphere.jpa.entity.StarOccurrencePK[ computingTime=" + computingTime + ", starId=" + starId + ", workspaceId=" + workspaceId + ", type=" + type + " ]";
   }
   
}
