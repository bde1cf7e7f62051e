/*
 * A JPA entity for table star_occurrence. Its composite key holds a computing time, a star id, a
 * workspace id and a type, and a count is stored in column total. Lookups and refreshes go through
 * static methods that hand off to one shared CachedStarOccurrenceMySQLQuery held in QUERY. The
 * mainStar and workspace links reuse the key's star_id and workspace_id columns read-only, so
 * those columns are written only through the key. OccurrenceType turns each kind of occurrence
 * into the SQL count expression for its column.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.entity.query.CachedStarOccurrenceMySQLQuery;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.Serializable;
import java.util.Date;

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
@Table(name = "star_occurrence")
@XmlRootElement
@NamedQueries({
    @NamedQuery(name = "StarOccurrence.findAll", query = "SELECT s FROM StarOccurrence s")
    , @NamedQuery(name = "StarOccurrence.findByComputingTime", query = "SELECT s FROM StarOccurrence s WHERE s.starOccurrencePK.computingTime = :computingTime")
    , @NamedQuery(name = "StarOccurrence.findByStarId", query = "SELECT s FROM StarOccurrence s WHERE s.starOccurrencePK.starId = :starId")
    , @NamedQuery(name = "StarOccurrence.findByWorkspaceId", query = "SELECT s FROM StarOccurrence s WHERE s.starOccurrencePK.workspaceId = :workspaceId")
    , @NamedQuery(name = "StarOccurrence.findByType", query = "SELECT s FROM StarOccurrence s WHERE s.starOccurrencePK.type = :type")
    , @NamedQuery(name = "StarOccurrence.findByCount", query = "SELECT s FROM StarOccurrence s WHERE s.count = :count")})
public class StarOccurrence implements Serializable {
   private static final long serialVersionUID = 1L;

    // Formatting this with an entity name gives a named-query name, for example
    // "StarOccurrence.findByStarId".
    public static final String FIND_BY_STAR_ID_QUERY_PATTERN = "%s.findByStarId";
    
    // One instance is created when the class loads and is shared by every static helper below.
    public static final CachedStarOccurrenceMySQLQuery QUERY = new CachedStarOccurrenceMySQLQuery();

    @EmbeddedId
    protected StarOccurrencePK starOccurrencePK;
    
    // Built on StarOccurrencePK.NULL with a count of 0, so it equals any occurrence whose key
    // equals that sentinel key.
    public static final StarOccurrence NULL = new StarOccurrence(StarOccurrencePK.NULL);

    // The private constructors start the count at 0, but the public constructor leaves it null
    // until setCount is called.
    @Column(name = "total")
    private Integer count;
    // insertable and updatable are false because star_id and workspace_id are already written
    // through the embedded key. Changing mainStar or workspace therefore never changes the stored
    // row.
    @JoinColumn(name = "star_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private MainStar mainStar;
    @JoinColumn(name = "workspace_id", referencedColumnName = "id", insertable = false, updatable = false)
    @ManyToOne(optional = false)
    private Workspace workspace;

   private StarOccurrence() {
      this.count = 0;
   }

   private StarOccurrence(StarOccurrencePK starOccurrencePK) {
      this.starOccurrencePK = starOccurrencePK;
      this.count = 0;
   }

   // Builds a new key from the four parts. The count is not set and stays null.
   public StarOccurrence(Date computingTime, int starId, int workspaceId, String type) {
      this.starOccurrencePK = new StarOccurrencePK(computingTime, starId, workspaceId, type);
   }

   public StarOccurrencePK getStarOccurrencePK() {
      return starOccurrencePK;
   }

   public void setStarOccurrencePK(StarOccurrencePK starOccurrencePK) {
      this.starOccurrencePK = starOccurrencePK;
   }

   public Integer getCount() {
      return count;
   }

   public void setCount(Integer count) {
      this.count = count;
   }

   public MainStar getMainStar() {
      return mainStar;
   }

   public void setMainStar(MainStar mainStar) {
      this.mainStar = mainStar;
   }

   public Workspace getWorkspace() {
      return workspace;
   }

   public void setWorkspace(Workspace workspace) {
      this.workspace = workspace;
   }

   // Hash and equality rest on the composite key alone, matching how the provider identifies rows.
   @Override
   public int hashCode() {
      int hash = 0;
      hash += (starOccurrencePK != null ? starOccurrencePK.hashCode() : 0);
      return hash;
   }

   @Override
   public boolean equals(Object object) {
      // TODO: Warning - this method won't work in the case the id fields are not set
      if (!(object instanceof StarOccurrence)) {
         return false;
      }
      StarOccurrence other = (StarOccurrence) object;
      if ((this.starOccurrencePK == null && other.starOccurrencePK != null) || (this.starOccurrencePK != null && !this.starOccurrencePK.equals(other.starOccurrencePK))) {
         return false;
      }
      return true;
   }

   public static StarOccurrence getStarOccurrence(SphereJPA sphereJPA, OccurrenceType type, int workspaceId, int starId) {
      return QUERY.getStarOccurrence(sphereJPA, type, workspaceId, starId);
   }
   
   // The workspace ids go to the shared query as an array. A call with no arguments passes an
   // empty array.
   public static void update(SphereJPA sphereJPA, Integer... workspaceIds) {
      QUERY.updateStarOccurrences(sphereJPA, workspaceIds);
   }
   
   // Stops the update schedule kept by the shared QUERY instance, which every caller of this class
   // shares.
   public static void stopAutoUpdateSchedule() {
      QUERY.stopAutoUpdate();
   }

   @Override
   public String toString() {
      return "fr.torsator.ipag.sphere.jpa.entity.StarOccurrence[ starOccurrencePK=" + starOccurrencePK + " ]";
   }

   // Each constant names the column to count distinctly in rows aliased ac.
   public static enum OccurrenceType {

      file("file_id")
      , process("parent_process_id");

      private final String acColumn;

      private OccurrenceType(String acColumn) {
         this.acColumn = acColumn;
      }

      /**
       * Produces "count(distinct ac.file_id)" for file and "count(distinct ac.parent_process_id)"
       * for process. The enclosing SQL must alias a table as ac.
       */
      public String getAcCounter() {
         return String.format("count(distinct ac.%s)",acColumn);
      }

   }
   
}
