/*
 * A JPA entity for one row of the main_star table, holding catalogue identifiers, ICRS
 * coordinates, spectral and luminosity classes, magnitudes and parallax. It owns a cascaded set of
 * aliases and a cascaded collection of star occurrences. Lookups go through static finders that
 * all delegate to one shared CachedMainStarMySQLQuery, while the class-level named JPQL queries
 * define the lookups by name. Equality and hashing depend only on the generated id, so instances
 * compare reliably only after they are persisted. The two update overloads copy data fields from
 * another star into this one and leave the id and the collections alone.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.entity.query.CachedMainStarMySQLQuery;
import fr.torsator.ipag.sphere.jpa.util.Distribution;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.NoResultException;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *
 * Representation of a persisted (Java) <i>Main Star</i> defined in <i>Simbad</i> DB and stored within <i>main_star</i>
 * table.
 *
 */
@Entity
@Table(name = "main_star")
@XmlRootElement
@NamedQueries({
    // Single-star lookups match an alias row joined on its star. findByAlias compares Alias.name
    // and the IgnoreCase variant compares Alias.alias. findByAliasLike groups by star id, so a
    // star with several matching aliases appears once. Range queries use inclusive BETWEEN bounds
    // and add id as a final sort key for a stable order.
    @NamedQuery(name = "MainStar.findAll", query = "SELECT s FROM MainStar s"),
    @NamedQuery(name = "MainStar.findByAlias", query = "SELECT s from MainStar s JOIN Alias a ON s=a.star WHERE a.name = :alias"),
    @NamedQuery(name = "MainStar.findByAliasIgnoreCase", query = "SELECT s from MainStar s JOIN Alias a ON s=a.star WHERE a.alias = :alias"),
    @NamedQuery(name = "MainStar.findByAliasLike", query = "SELECT s from MainStar s JOIN Alias a ON s=a.star WHERE a.alias LIKE :alias GROUP BY s.id"),
    @NamedQuery(name = "MainStar.findById", query = "SELECT s FROM MainStar s WHERE s.id = :id"),
    @NamedQuery(name = "MainStar.findByIdentifier", query = "SELECT s FROM MainStar s WHERE s.identifier = :identifier"),
    @NamedQuery(name = "MainStar.findBySimbadMainIdentifier", query = "SELECT s FROM MainStar s WHERE s.simbadMainIdentifier = :simbadMainIdentifier"),
    @NamedQuery(name = "MainStar.findByOid", query = "SELECT s FROM MainStar s WHERE s.oid = :id"),
    @NamedQuery(name = "MainStar.findByCoord", query = "SELECT s FROM MainStar s WHERE (s.raIcrs BETWEEN :minRa AND :maxRa) AND (s.decIcrs BETWEEN :minDec AND :maxDec) GROUP BY s.oid"),
    @NamedQuery(name = "MainStar.findByRaIcrs", query = "SELECT s FROM MainStar s WHERE s.raIcrs = :raIcrs"),
    @NamedQuery(name = "MainStar.findByDecIcrs", query = "SELECT s FROM MainStar s WHERE s.decIcrs = :decIcrs"),
    @NamedQuery(name = "MainStar.findBySpectralType", query = "SELECT s FROM MainStar s WHERE s.spectralType = :spectralType"),
    @NamedQuery(name = "MainStar.findBySimplifiedSpectralType", query = "SELECT s FROM MainStar s WHERE s.simplifiedSpectralType = :simplifiedSpectralType"),
    @NamedQuery(name = "MainStar.findBySimplifiedSpectralTypeValue", query = "SELECT s FROM MainStar s WHERE s.simplifiedSpectralTypeValue BETWEEN :minSpT AND :maxSpT ORDER BY s.simplifiedSpectralTypeValue, s.spectralType, s.luminosityValue, s.id"),
    @NamedQuery(name = "MainStar.findByLuminosity", query = "SELECT s FROM MainStar s WHERE s.luminosity = :luminosity"),
    @NamedQuery(name = "MainStar.findByLuminosityValue", query = "SELECT s FROM MainStar s WHERE s.luminosityValue BETWEEN :minLum AND :maxLum ORDER BY s.luminosityValue, s.id"),
    @NamedQuery(name = "MainStar.findByMagG", query = "SELECT s FROM MainStar s WHERE s.magG BETWEEN :minFlux AND :maxFlux ORDER BY s.magG, s.id"),
    @NamedQuery(name = "MainStar.findByMagH", query = "SELECT s FROM MainStar s WHERE s.magH BETWEEN :minFlux AND :maxFlux ORDER BY s.magH, s.id"),
    @NamedQuery(name = "MainStar.findByMagK", query = "SELECT s FROM MainStar s WHERE s.magK BETWEEN :minFlux AND :maxFlux ORDER BY s.magK, s.id"),
    @NamedQuery(name = "MainStar.findByParallax", query = "SELECT s FROM MainStar s WHERE s.parallax BETWEEN :minPar AND :maxPar ORDER BY s.parallax, s.id")})
public class MainStar implements Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(MainStar.class);
    private static final long serialVersionUID = 1L;
    /** Named query name patterns */
    public static final String FIND_BY_ID_QUERY_PATTERN = "%s.findById";
    // Each pattern is formatted with the entity name. For example, String.format of the id pattern
    // with "MainStar" gives "MainStar.findById", and the flux pattern with "MainStar" and "H"
    // gives "MainStar.findByMagH". Only G, H and K have matching named queries.
    public static final String FIND_BY_ALIAS_QUERY_PATTERN = "%s.findByAlias";
    public static final String FIND_BY_ALIAS_IGNORE_CASE_QUERY_PATTERN = "%s.findByAliasIgnoreCase";
    public static final String FIND_BY_IDENTIFIER_QUERY_PATTERN = "%s.findByIdentifier";
    public static final String FIND_BY_ALIAS_LIKE_QUERY_PATTERN = "%s.findByAliasLike";
    public static final String FIND_BY_COORD_QUERY_PATTERN = "%s.findByCoord";
    public static final String FIND_BY_SPECTRAL_TYPE_QUERY_PATTERN = "%s.findBySimplifiedSpectralTypeValue";
    public static final String FIND_BY_LUMINOSITY_QUERY_PATTERN = "%s.findByLuminosityValue";
    public static final String FIND_BY_PARALLAX_QUERY_PATTERN = "%s.findByParallax";
    public static final String FIND_BY_FLUX_QUERY_PATTERN = "%s.findByMag%s";
    /** Query provider to retrieve MainStar through JPQL queries*/
    private static final CachedMainStarMySQLQuery QUERY = new CachedMainStarMySQLQuery();
    /** null star protection and indicator */
    public static final MainStar NULL = new MainStar(-1, "null", -1);
    // Assigned by the database identity column on insert and null before that. hashCode and equals
    // depend solely on this value.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Basic(optional = false)
    @Column(name = "identifier")
    private String identifier;
    @Basic(optional = false)
    @Column(name = "simbad_main_identifier")
    private String simbadMainIdentifier;
    // A primitive int, so it defaults to 0. The identifier-only constructor sets it to 0
    // explicitly.
    @Basic(optional = false)
    @Column(name = "oid")
    private int oid;
    @Basic(optional = false)
    @Column(name = "otype")
    private String otype;
    @Column(name = "ra_icrs")
    private Double raIcrs;
    @Column(name = "dec_icrs")
    private Double decIcrs;
    @Column(name = "spectral_type")
    private String spectralType;
    @Column(name = "simplified_spectral_type")
    private String simplifiedSpectralType;
    @Column(name = "simplified_spectral_type_value")
    private Integer simplifiedSpectralTypeValue;
    @Column(name = "luminosity")
    private String luminosity;
    @Column(name = "luminosity_value")
    private Integer luminosityValue;
    @Basic(optional = false)
    @Column(name = "mag_g")
    private Double magG;
    @Basic(optional = false)
    @Column(name = "mag_h")
    private Double magH;
    @Basic(optional = false)
    @Column(name = "mag_k")
    private Double magK;
    @Basic(optional = false)
    @Column(name = "parallax")
    private Double parallax;
    // Mapped by Alias.star with every operation cascaded. It starts as an empty HashSet so
    // addAlias works on a freshly built star. Membership relies on Alias.equals and hashCode.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "star")
    private Set<Alias> aliasCollection = new HashSet<>();
    // Has no initializer, so it stays null on a new instance until it is set or loaded by the
    // provider.
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "mainStar")
    private Collection<StarOccurrence> starOccurrenceCollection;
    // Not persisted, so it is null on every entity loaded from the database.
    // getPreferredIdentifier falls back to identifier in that case.
    @Transient
    private String preferredIdentifier;

    // The no-argument constructor is required by JPA to instantiate loaded rows.
    public MainStar() {
    }

    public MainStar(Integer id) {
        this();
        this.id = id;
    }

    // Seeds preferredIdentifier with the identifier so a new star has a display name before any
    // update.
    public MainStar(String identifier, String simbadMainIdentifier, int oid) {
        this();
        this.identifier = identifier;
        this.preferredIdentifier = identifier;
        this.simbadMainIdentifier = simbadMainIdentifier;
        this.oid = oid;
    }

    // Uses the one identifier as both identifier and Simbad main identifier, with oid 0.
    public MainStar(String identifier) {
        this(identifier, identifier, 0);
    }

    public MainStar(Integer id, String identifier, String simbadMainIdentifier, int oid) {
        this(identifier, simbadMainIdentifier, oid);
        this.id = id;
    }

    // Kept private because its only use is building the NULL sentinel with a fixed id.
    private MainStar(Integer id, String identifier, int oid) {
        this(identifier, identifier, oid);
        this.id = id;
    }

    public static CachedMainStarMySQLQuery getQuery() {
        return QUERY;
    }

    /*---------------------------------------------------------------------------
     * Methods ...
     *-------------------------------------------------------------------------*/
    /* Update values from a given Star */
    public final void update(final Star star) {
        this.identifier = star.getIdentifier();
        this.oid = star.getOid();
        this.otype = star.getOtype();
        this.simbadMainIdentifier = star.getSimbadMainIdentifier();
        this.raIcrs = star.getRaIcrs();
        this.decIcrs = star.getDecIcrs();
        this.spectralType = star.getSpectralType();
        this.simplifiedSpectralType = star.getSimplifiedSpectralType();
        this.simplifiedSpectralTypeValue = star.getSimplifiedSpectralTypeValue();
        this.luminosity = star.getLuminosity();
        this.luminosityValue = star.getLuminosityValue();
        this.magG = star.getMagG();
        this.magH = star.getMagH();
        this.magK = star.getMagK();
        this.parallax = star.getParallax();
        this.preferredIdentifier = star.getPreferredIdentifier();
    }

    /* Update values from a given MainStar */
    public final void update(final MainStar star) {
        this.identifier = star.getIdentifier();
        this.oid = star.getOid();
        this.otype = star.getOtype();
        this.simbadMainIdentifier = star.getSimbadMainIdentifier();
        this.raIcrs = star.getRaIcrs();
        this.decIcrs = star.getDecIcrs();
        this.spectralType = star.getSpectralType();
        this.simplifiedSpectralType = star.getSimplifiedSpectralType();
        this.simplifiedSpectralTypeValue = star.getSimplifiedSpectralTypeValue();
        this.luminosity = star.getLuminosity();
        this.luminosityValue = star.getLuminosityValue();
        this.magG = star.getMagG();
        this.magH = star.getMagH();
        this.magK = star.getMagK();
        this.parallax = star.getParallax();
        this.preferredIdentifier = star.getPreferredIdentifier();
    }

    /*---------------------------------------------------------------------------
     * Getters & Setters
     *-------------------------------------------------------------------------*/
    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIdentifier() {
        return this.identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSimbadMainIdentifier() {
        return this.simbadMainIdentifier;
    }

    public void setSimbadMainIdentifier(String simbadMainIdentifier) {
        this.simbadMainIdentifier = simbadMainIdentifier;
    }

    public int getOid() {
        return this.oid;
    }

    public void setOid(int oid) {
        this.oid = oid;
    }

    public String getOtype() {
        return this.otype;
    }

    public void setOtype(String otype) {
        this.otype = otype;
    }

    // Lazily defaults to identifier and caches it. Once filled, later setIdentifier calls do not
    // change the returned value until setPreferredIdentifier is called.
    public String getPreferredIdentifier() {
        if (this.preferredIdentifier == null) {
            this.preferredIdentifier = this.identifier;
        }
        return this.preferredIdentifier;
    }

    public void setPreferredIdentifier(String preferredIdentifier) {
        this.preferredIdentifier = preferredIdentifier;
    }

    public Double getRaIcrs() {
        return this.raIcrs;
    }

    public void setRaIcrs(Double raIcrs) {
        this.raIcrs = raIcrs;
    }

    public Double getDecIcrs() {
        return this.decIcrs;
    }

    public void setDecIcrs(Double decIcrs) {
        this.decIcrs = decIcrs;
    }

    public String getSpectralType() {
        return this.spectralType;
    }

    public void setSpectralType(String spectralType) {
        this.spectralType = spectralType;
    }

    public String getSimplifiedSpectralType() {
        return this.simplifiedSpectralType;
    }

    public void setSimplifiedSpectralType(String simplifiedSpectralType) {
        this.simplifiedSpectralType = simplifiedSpectralType;
    }

    public Integer getSimplifiedSpectralTypeValue() {
        return this.simplifiedSpectralTypeValue;
    }

    public void setSimplifiedSpectralTypeValue(Integer simplifiedSpectralTypeValue) {
        this.simplifiedSpectralTypeValue = simplifiedSpectralTypeValue;
    }

    public String getLuminosity() {
        return this.luminosity;
    }

    public void setLuminosity(String luminosity) {
        this.luminosity = luminosity;
    }

    public Integer getLuminosityValue() {
        return this.luminosityValue;
    }

    public void setLuminosityValue(Integer luminosityValue) {
        this.luminosityValue = luminosityValue;
    }

    public Double getMagG() {
        return this.magG;
    }

    public void setMagG(Double magG) {
        this.magG = magG;
    }

    public Double getMagH() {
        return this.magH;
    }

    public void setMagH(Double magH) {
        this.magH = magH;
    }

    public Double getMagK() {
        return this.magK;
    }

    public void setMagK(Double magK) {
        this.magK = magK;
    }

    public Double getParallax() {
        return this.parallax;
    }

    public void setParallax(Double parallax) {
        this.parallax = parallax;
    }

    /* Uses workspace 3 by default */
    public StarOccurrence getOccurrence(SphereJPA jpa, StarOccurrence.OccurrenceType type) {
        return this.getOccurrence(jpa, type, 3);
    }

    // Looks the occurrence up by this star's database id, so the star must already be persisted
    // for the id to be non-null.
    public StarOccurrence getOccurrence(SphereJPA jpa, StarOccurrence.OccurrenceType type, int workspaceId) {
        return StarOccurrence.getStarOccurrence(jpa, type, workspaceId, this.getId());
    }

    // Returns true both when an equal alias is already present and when the alias is newly added.
    // For example, adding the same alias twice returns true each time and the set holds one
    // element, so callers cannot use the result to tell whether anything was inserted.
    public boolean addAlias(Alias alias) {
        boolean added = false;

        for (final Alias a : this.aliasCollection) {
            if (a.equals(alias)) {
                added = true;
                break;
            }
        }

        if (!added) {
            added = this.aliasCollection.add(alias);
        }
        return added;
    }

    public Set<Alias> getAliasCollection() {
        return aliasCollection;
    }

    public void setAliasCollection(Set<Alias> aliasCollection) {
        this.aliasCollection = aliasCollection;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof MainStar)) {
            return false;
        }
        MainStar other = (MainStar) object;
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints the id and the database identifier, not the preferred one. An unsaved star built
        // from "A" prints as "MainStar[null:A]".
        return "MainStar[" + id + ":" + identifier + "]";
    }

    // Single-result lookup through the shared query provider. It declares NoResultException for a
    // missing match.
    public static MainStar findByIdentifier(SphereJPA jpa, String identifier) throws IllegalArgumentException, NoResultException {
        return getQuery().findByIdentifier(jpa, identifier);
    }

    public static MainStar findByAlias(SphereJPA jpa, String alias) throws IllegalArgumentException, NoResultException {
        return getQuery().findByAlias(jpa, alias);
    }

    public static MainStar findByAliasIgnoreCase(SphereJPA jpa, String alias) throws IllegalArgumentException, NoResultException {
        return getQuery().findByAliasIgnoreCase(jpa, alias);
    }

    // Returns a list and, unlike the single-result finders, declares no NoResultException.
    public static List<MainStar> findByAliasPattern(SphereJPA jpa, String aliasPattern) throws IllegalArgumentException {
        return getQuery().findByAliasPattern(jpa, aliasPattern);
    }

    // Both bounds are integer classification values, matching the inclusive BETWEEN range of the
    // luminosity-value named query.
    public static List<MainStar> findByLuminosity(SphereJPA jpa, int minLum, int maxLum) throws IllegalArgumentException {
        return getQuery().findByLuminosity(jpa, minLum, maxLum);
    }

    public static List<MainStar> findBySpectralType(SphereJPA jpa, int minSpT, int maxSpT) throws IllegalArgumentException {
        return getQuery().findBySpectralType(jpa, minSpT, maxSpT);
    }

    public static List<MainStar> findByParallax(SphereJPA jpa, double minPar, double maxPar) throws IllegalArgumentException {
        return getQuery().findByParallax(jpa, minPar, maxPar);
    }

    // The flux argument picks the magnitude band. Named queries exist only for G, H and K, via the
    // findByMag pattern.
    public static List<MainStar> findByFlux(SphereJPA jpa, String flux, double minFlux, double maxFlux) throws IllegalArgumentException {
        return getQuery().findByFlux(jpa, flux, minFlux, maxFlux);
    }

    // Bounding-box search on ICRS right ascension and declination, using inclusive ranges like the
    // findByCoord named query.
    public static List<MainStar> findByCoord(SphereJPA jpa, double minRa, double maxRa, double minDec, double maxDec) throws IllegalArgumentException {
        return getQuery().findByCoord(jpa, minRa, maxRa, minDec, maxDec);
    }

    // Searches around a centre point with a separation ceiling in degrees instead of explicit box
    // bounds.
    public static List<MainStar> findByCoord(SphereJPA jpa, double ra, double dec, double separationCeilingDeg) throws IllegalArgumentException {
        return getQuery().findByCoord(jpa, ra, dec, separationCeilingDeg);
    }

    // Returns a raw List, so element types are not checked at compile time.
    public static List getMainStarDistribution(SphereJPA sphereJPA, int delta, Distribution dist) {
        return getQuery().getMainStarDistribution(sphereJPA, delta, dist);
    }

    // Computes one result list per requested distribution, keyed by that distribution.
    public static Map<? extends Distribution, List> getMainStarDistributions(SphereJPA sphereJPA, Distribution... dists) {
        return getQuery().getMainStarDistributions(sphereJPA, dists);
    }

    public static Map<? extends Distribution, List> getMainStarDistributions(SphereJPA sphereJPA, int workspaceId, Distribution... dists) {
        return getQuery().getMainStarDistributions(sphereJPA, workspaceId, dists);
    }

    public static List<MainStar> findByFilename(SphereJPA jpa, String filename) throws IllegalArgumentException {
        return getQuery().findByFilename(jpa, filename);
    }

    // Excluded from JAXB XML output of this root element.
    @XmlTransient
    public Collection<StarOccurrence> getStarOccurrenceCollection() {
        return starOccurrenceCollection;
    }

    public void setStarOccurrenceCollection(Collection<StarOccurrence> starOccurrenceCollection) {
        this.starOccurrenceCollection = starOccurrenceCollection;
    }
}
