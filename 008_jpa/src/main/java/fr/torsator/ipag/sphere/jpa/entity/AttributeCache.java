/*
 * Maps the attribute_cache table as a JPA entity: one row of per-file observation attributes such
 * as dates, instrument, image axes, sky coordinates, processing categories and target-star
 * properties. The row links many-to-one to a file, batch, process, raw-data and reduced-data row,
 * and one-to-one to an extended record that owns that relation. Named queries on the class look
 * rows up by id, inclusive id range or a single column. Every database operation except
 * updateTargetKeywords forwards to one static AttributeCacheMySQLQuery together with the caller's
 * SphereJPA. Star fields are filled either from a MainStar or one at a time by column name, and
 * getKeywordValues reads header values through the linked file's extensions.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import fr.torsator.ipag.sphere.jpa.api.ComparableAttributeCache;
import fr.torsator.ipag.sphere.jpa.entity.query.AttributeCacheMySQLQuery;
import fr.torsator.ipag.sphere.jpa.util.AttributeCacheIdIterator;
import fr.torsator.ipag.sphere.jpa.util.IdIterator;
import fr.torsator.ipag.sphere.jpa.util.SphereJPA;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The named queries below are resolved by name through the persistence unit, so renaming a field
 * requires editing every query string that mentions it, because those strings are only checked
 * when the unit starts.
 */
@Entity
@Table(name = "attribute_cache")
@XmlRootElement
@NamedQueries({
    // BETWEEN is inclusive at both ends, so idInf=10 and idSup=20 covers ids 10 through 20. The
    // grouped variant also drops rows with a null RA or DEC, groups on coordinates, object and
    // target, and sorts by RA then DEC.
    @NamedQuery(name = "AttributeCache.findAll", query = "SELECT a FROM AttributeCache a")
    , @NamedQuery(name = "AttributeCache.findById", query = "SELECT a FROM AttributeCache a WHERE a.id = :id")
    , @NamedQuery(name = "AttributeCache.findByFileId", query = "SELECT a FROM AttributeCache a WHERE a.fileId = :id")
    , @NamedQuery(name = "AttributeCache.findByIdRange", query = "SELECT a FROM AttributeCache a WHERE a.id BETWEEN :idInf AND :idSup")
    , @NamedQuery(name = "AttributeCache.findByIdRangeGrouped", query = "SELECT a FROM AttributeCache a WHERE a.id BETWEEN :idInf AND :idSup "
            + "  AND a.coordRA IS NOT NULL "
            + "  AND a.coordDEC IS NOT NULL "
            + "GROUP BY a.coordRA, a.coordDEC, a.object, a.target order by a.coordRA, a.coordDEC ")
    , @NamedQuery(name = "AttributeCache.findByDataType", query = "SELECT a FROM AttributeCache a WHERE a.dataType = :dataType")
    , @NamedQuery(name = "AttributeCache.findByFrameTypeId", query = "SELECT a FROM AttributeCache a WHERE a.frameTypeId = :frameTypeId")
    , @NamedQuery(name = "AttributeCache.findByFrameType", query = "SELECT a FROM AttributeCache a WHERE a.frameType = :frameType")
    , @NamedQuery(name = "AttributeCache.findByObsDate", query = "SELECT a FROM AttributeCache a WHERE a.obsDate = :obsDate")
    , @NamedQuery(name = "AttributeCache.findByObsNight", query = "SELECT a FROM AttributeCache a WHERE a.obsNight = :obsNight")
    , @NamedQuery(name = "AttributeCache.findByDirectoryDate", query = "SELECT a FROM AttributeCache a WHERE a.directoryDate = :directoryDate")
    , @NamedQuery(name = "AttributeCache.findByInstrument", query = "SELECT a FROM AttributeCache a WHERE a.instrument = :instrument")
    , @NamedQuery(name = "AttributeCache.findByIsStandard", query = "SELECT a FROM AttributeCache a WHERE a.isStandard = :isStandard")
    , @NamedQuery(name = "AttributeCache.findByNaxis1", query = "SELECT a FROM AttributeCache a WHERE a.naxis1 = :naxis1")
    , @NamedQuery(name = "AttributeCache.findByNaxis2", query = "SELECT a FROM AttributeCache a WHERE a.naxis2 = :naxis2")
    , @NamedQuery(name = "AttributeCache.findByNaxis3", query = "SELECT a FROM AttributeCache a WHERE a.naxis3 = :naxis3")
    , @NamedQuery(name = "AttributeCache.findByCoordRA", query = "SELECT a FROM AttributeCache a WHERE a.coordRA = :coordRA")
    , @NamedQuery(name = "AttributeCache.findByCoordDEC", query = "SELECT a FROM AttributeCache a WHERE a.coordDEC = :coordDEC")
    , @NamedQuery(name = "AttributeCache.findByCoordX", query = "SELECT a FROM AttributeCache a WHERE a.coordX = :coordX")
    , @NamedQuery(name = "AttributeCache.findByCoordY", query = "SELECT a FROM AttributeCache a WHERE a.coordY = :coordY")
    , @NamedQuery(name = "AttributeCache.findByCoordZ", query = "SELECT a FROM AttributeCache a WHERE a.coordZ = :coordZ")
    , @NamedQuery(name = "AttributeCache.findByExpTime", query = "SELECT a FROM AttributeCache a WHERE a.expTime = :expTime")
    , @NamedQuery(name = "AttributeCache.findByDprType", query = "SELECT a FROM AttributeCache a WHERE a.dprType = :dprType")
    , @NamedQuery(name = "AttributeCache.findByDprTech", query = "SELECT a FROM AttributeCache a WHERE a.dprTech = :dprTech")
    , @NamedQuery(name = "AttributeCache.findByDprCateg", query = "SELECT a FROM AttributeCache a WHERE a.dprCateg = :dprCateg")
    , @NamedQuery(name = "AttributeCache.findByProType", query = "SELECT a FROM AttributeCache a WHERE a.proType = :proType")
    , @NamedQuery(name = "AttributeCache.findByProTech", query = "SELECT a FROM AttributeCache a WHERE a.proTech = :proTech")
    , @NamedQuery(name = "AttributeCache.findByProCateg", query = "SELECT a FROM AttributeCache a WHERE a.proCateg = :proCateg")
    , @NamedQuery(name = "AttributeCache.findByInstFilter", query = "SELECT a FROM AttributeCache a WHERE a.instFilter = :instFilter")
    , @NamedQuery(name = "AttributeCache.findByPiCoi", query = "SELECT a FROM AttributeCache a WHERE a.piCoi = :piCoi")
    , @NamedQuery(name = "AttributeCache.findByProgId", query = "SELECT a FROM AttributeCache a WHERE a.progId = :progId")
    , @NamedQuery(name = "AttributeCache.findByObsId", query = "SELECT a FROM AttributeCache a WHERE a.obsId = :obsId")
    , @NamedQuery(name = "AttributeCache.findByObject", query = "SELECT a FROM AttributeCache a WHERE a.object = :object")
    , @NamedQuery(name = "AttributeCache.findByTarget", query = "SELECT a FROM AttributeCache a WHERE a.target = :target")
    , @NamedQuery(name = "AttributeCache.findByNeutralDensity", query = "SELECT a FROM AttributeCache a WHERE a.neutralDensity = :neutralDensity")
    , @NamedQuery(name = "AttributeCache.findByReadoutMode", query = "SELECT a FROM AttributeCache a WHERE a.readoutMode = :readoutMode")
    , @NamedQuery(name = "AttributeCache.findByCoro", query = "SELECT a FROM AttributeCache a WHERE a.coro = :coro")
    , @NamedQuery(name = "AttributeCache.findByDerotatorMode", query = "SELECT a FROM AttributeCache a WHERE a.derotatorMode = :derotatorMode")
    , @NamedQuery(name = "AttributeCache.findByMjdObs", query = "SELECT a FROM AttributeCache a WHERE a.mjdObs = :mjdObs")
    , @NamedQuery(name = "AttributeCache.findByContainerId", query = "SELECT a FROM AttributeCache a WHERE a.containerId = :containerId")
    , @NamedQuery(name = "AttributeCache.findByNdit", query = "SELECT a FROM AttributeCache a WHERE a.ndit = :ndit")})
public class AttributeCache implements Serializable, ComparableAttributeCache {

    // The logger is used by setStarAttribute to report rejected values and by getKeywordValues to
    // trace missing file links.
    private final static Logger LOG = LoggerFactory.getLogger(AttributeCache.class);
    // A single query helper is built at class load and shared by every static and instance call
    // below, so it must not keep per-call state.
    private static final AttributeCacheMySQLQuery QUERY = new AttributeCacheMySQLQuery();

    private static final long serialVersionUID = 1L;
    // The id is assigned by the database identity column on insert, so it stays null for instances
    // built with the no-argument constructor until they are persisted. equals and hashCode depend
    // on it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @Column(name = "id")
    private Integer id;
    @Column(name = "data_type")
    private String dataType;
    @Column(name = "frame_type_id")
    private Integer frameTypeId;

    @Column(name = "frame_type")
    private String frameType;
    @Column(name = "obs_date")
    @Temporal(TemporalType.TIMESTAMP)
    private Date obsDate;
    @Column(name = "obs_night")
    @Temporal(TemporalType.DATE)
    private Date obsNight;
    @Column(name = "directory_date")
    @Temporal(TemporalType.DATE)
    private Date directoryDate;
    @Column(name = "instrument")
    private String instrument;
    // This is the only column besides id that is marked non-optional, and only the (Integer,
    // String) constructor sets it directly.
    @Basic(optional = false)
    @Column(name = "is_standard")
    private String isStandard;
    @Column(name = "naxis1")
    private Integer naxis1;
    @Column(name = "naxis2")
    private Integer naxis2;
    @Column(name = "naxis3")
    private Integer naxis3;
    @Column(name = "coord_RA")
    private Double coordRA;
    @Column(name = "coord_DEC")
    private Double coordDEC;
    @Column(name = "coord_x")
    private Double coordX;
    @Column(name = "coord_y")
    private Double coordY;
    @Column(name = "coord_z")
    private Double coordZ;
    @Column(name = "exp_time")
    private Double expTime;
    @Column(name = "dpr_type")
    private String dprType;
    @Column(name = "dpr_tech")
    private String dprTech;
    @Column(name = "dpr_categ")
    private String dprCateg;
    @Column(name = "pro_type")
    private String proType;
    @Column(name = "pro_tech")
    private String proTech;
    @Column(name = "pro_categ")
    private String proCateg;
    @Column(name = "inst_filter")
    private String instFilter;
    @Column(name = "pi_coi")
    private String piCoi;
    @Column(name = "prog_id")
    private String progId;
    @Column(name = "obs_id")
    private String obsId;
    @Column(name = "object")
    private String object;
    @Column(name = "target")
    private String target;
    @Column(name = "star_spectral_type")
    private String starSpectralType;
    @Column(name = "star_simplified_spectral_type")
    private String starSimplifiedSpectralType;
    // The column is a primitive int, so an unset instance holds 0 rather than null.
    // setTarget(MainStar) writes -1111 when the star gives no value, because unboxing null would
    // throw.
    @Column(name = "star_simplified_spectral_type_value")
    private int starSimplifiedSpectralTypeValue;
    @Column(name = "star_luminosity")
    private String starLuminosity;
    // This field is also primitive and follows the same rules as starSimplifiedSpectralTypeValue:
    // it defaults to 0 and becomes -1111 when a MainStar supplies null.
    @Column(name = "star_luminosity_value")
    private int starLuminosityValue;
    @Column(name = "star_mag_g")
    private Double starMagG;
    @Column(name = "star_mag_h")
    private Double starMagH;
    @Column(name = "star_mag_k")
    private Double starMagK;
    @Column(name = "star_parallax")
    private Double starParallax;

    @Column(name = "neutral_density")
    private String neutralDensity;
    @Column(name = "readout_mode")
    private String readoutMode;
    @Column(name = "coro")
    private String coro;
    @Column(name = "derotator_mode")
    private String derotatorMode;
    @Column(name = "mjd_obs")
    private Double mjdObs;
    @Column(name = "container_id")
    private String containerId;
    @Column(name = "ndit")
    private String ndit;
    // mappedBy makes the attributeCache field of AttributeCacheExtended own the foreign key. With
    // cascade ALL, persisting, merging or removing this row carries the same operation to the
    // extended record.
    @OneToOne(cascade = CascadeType.ALL, mappedBy = "attributeCache")
    private AttributeCacheExtended attributeCacheExtended;
    // Despite its name, this field holds the whole File entity joined on file_id. getKeywordValues
    // navigates from it to the file's extensions and keywords.
    @JoinColumn(name = "file_id", referencedColumnName = "id")
    @ManyToOne
    private File fileId;
    @JoinColumn(name = "parent_batch_id", referencedColumnName = "id")
    @ManyToOne
    private Batch parentBatchId;
    @JoinColumn(name = "parent_process_id", referencedColumnName = "id")
    @ManyToOne
    private Process parentProcessId;
    @JoinColumn(name = "raw_data_id", referencedColumnName = "id")
    @ManyToOne
    private RawData rawDataId;
    @JoinColumn(name = "reduced_data_id", referencedColumnName = "id")
    @ManyToOne
    private ReducedData reducedDataId;

    // NULL is a shared marker instance with id -1. Because equals compares ids only, any instance
    // built by the four-argument constructor, which also uses id -1, compares equal to NULL.
    public static final AttributeCache NULL = new AttributeCache(Integer.valueOf(-1));

    // JPA needs this no-argument constructor to instantiate rows. The id stays null until the
    // entity is persisted.
    public AttributeCache() {
    }

    public AttributeCache(Integer id) {
        this.id = id;
    }

    // This constructor forwards id -1, so such an instance shares the NULL marker's identity under
    // equals and hashCode.
    public AttributeCache(String object, String target, Double ra, Double dec) {
        this(-1, object, target, ra, dec);
    }

    // The int id is autoboxed into the Integer field. Only object, target, RA and DEC are set,
    // which matches the columns used by the grouped range query.
    public AttributeCache(int id, String object, String target, Double ra, Double dec) {
        this.id = id;
        this.object = object;
        this.target = target;
        this.coordRA = ra;
        this.coordDEC = dec;
    }

    // This constructor fills the two non-optional columns and leaves every other field at its
    // default.
    public AttributeCache(Integer id, String isStandard) {
        this.id = id;
        this.isStandard = isStandard;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Integer getFrameTypeId() {
        return frameTypeId;
    }

    public void setFrameTypeId(Integer frameTypeId) {
        this.frameTypeId = frameTypeId;
    }

    public String getFrameType() {
        return frameType;
    }

    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }

    public Date getObsDate() {
        return obsDate;
    }

    public void setObsDate(Date obsDate) {
        this.obsDate = obsDate;
    }

    public Date getObsNight() {
        return obsNight;
    }

    public void setObsNight(Date obsNight) {
        this.obsNight = obsNight;
    }

    public Date getDirectoryDate() {
        return directoryDate;
    }

    public void setDirectoryDate(Date directoryDate) {
        this.directoryDate = directoryDate;
    }

    public String getInstrument() {
        return instrument;
    }

    public void setInstrument(String instrument) {
        this.instrument = instrument;
    }

    public String getIsStandard() {
        return isStandard;
    }

    public void setIsStandard(String isStandard) {
        this.isStandard = isStandard;
    }

    public Integer getNaxis1() {
        return naxis1;
    }

    public void setNaxis1(Integer naxis1) {
        this.naxis1 = naxis1;
    }

    public Integer getNaxis2() {
        return naxis2;
    }

    public void setNaxis2(Integer naxis2) {
        this.naxis2 = naxis2;
    }

    public Integer getNaxis3() {
        return naxis3;
    }

    public void setNaxis3(Integer naxis3) {
        this.naxis3 = naxis3;
    }

    @Override
    public Double getCoordRA() {
        return coordRA;
    }

    public void setCoordRA(Double coordRA) {
        this.coordRA = coordRA;
    }

    @Override
    public Double getCoordDEC() {
        return coordDEC;
    }

    public void setCoordDEC(Double coordDEC) {
        this.coordDEC = coordDEC;
    }

    public Double getCoordX() {
        return coordX;
    }

    public void setCoordX(Double coordX) {
        this.coordX = coordX;
    }

    public Double getCoordY() {
        return coordY;
    }

    public void setCoordY(Double coordY) {
        this.coordY = coordY;
    }

    public Double getCoordZ() {
        return coordZ;
    }

    public void setCoordZ(Double coordZ) {
        this.coordZ = coordZ;
    }

    public Double getExpTime() {
        return expTime;
    }

    public void setExpTime(Double expTime) {
        this.expTime = expTime;
    }

    public String getDprType() {
        return dprType;
    }

    public void setDprType(String dprType) {
        this.dprType = dprType;
    }

    public String getDprTech() {
        return dprTech;
    }

    public void setDprTech(String dprTech) {
        this.dprTech = dprTech;
    }

    public String getDprCateg() {
        return dprCateg;
    }

    public void setDprCateg(String dprCateg) {
        this.dprCateg = dprCateg;
    }

    public String getProType() {
        return proType;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public String getProTech() {
        return proTech;
    }

    public void setProTech(String proTech) {
        this.proTech = proTech;
    }

    public String getProCateg() {
        return proCateg;
    }

    public void setProCateg(String proCateg) {
        this.proCateg = proCateg;
    }

    public String getInstFilter() {
        return instFilter;
    }

    public void setInstFilter(String instFilter) {
        this.instFilter = instFilter;
    }

    public String getPiCoi() {
        return piCoi;
    }

    public void setPiCoi(String piCoi) {
        this.piCoi = piCoi;
    }

    public String getProgId() {
        return progId;
    }

    public void setProgId(String progId) {
        this.progId = progId;
    }

    public String getObsId() {
        return obsId;
    }

    public void setObsId(String obsId) {
        this.obsId = obsId;
    }

    @Override
    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    @Override
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    // This overload copies the star's preferred identifier into target, then its spectral type,
    // luminosity, G/H/K magnitudes and parallax. A null MainStar throws NullPointerException at
    // the first call.
    public void setTarget(MainStar target) {
        this.setTarget(target.getPreferredIdentifier());
        {
            this.setStarSpectralType(target.getSpectralType());
            this.setStarSimplifiedSpectralType(target.getSimplifiedSpectralType());
            // The MainStar getter returns an Integer while the field is a primitive int, so null
            // is replaced before the setter unboxes it. For example, a null value stores -1111 and
            // a value of 5 stores 5.
            Integer simplifiedSpectralTypeValue = target.getSimplifiedSpectralTypeValue();
            this.setStarSimplifiedSpectralTypeValue(simplifiedSpectralTypeValue == null ? -1111 : simplifiedSpectralTypeValue);
        }
        {
            this.setStarLuminosity(target.getLuminosity());
            // This applies the same null-to--1111 substitution for the primitive luminosity value.
            Integer luminosityValue = target.getLuminosityValue();
            this.setStarLuminosityValue(luminosityValue == null ? -1111 : luminosityValue);
        }
        {
            // The magnitudes are Double fields, so null values from the star pass through
            // unchanged.
            Double mag = target.getMagG();
            this.setStarMagG(mag);
            mag = target.getMagH();
            this.setStarMagH(mag);
            mag = target.getMagK();
            this.setStarMagK(mag);
        }
        {
            Double parallax = target.getParallax();
            this.setStarParallax(parallax);
        }
    }

    public String getStarSpectralType() {
        return starSpectralType;
    }

    public void setStarSpectralType(String starSpectralType) {
        this.starSpectralType = starSpectralType;
    }

    public String getStarSimplifiedSpectralType() {
        return starSimplifiedSpectralType;
    }

    public void setStarSimplifiedSpectralType(String starSimplifiedSpectralType) {
        this.starSimplifiedSpectralType = starSimplifiedSpectralType;
    }

    public int getStarSimplifiedSpectralTypeValue() {
        return starSimplifiedSpectralTypeValue;
    }

    public void setStarSimplifiedSpectralTypeValue(int starSimplifiedSpectralTypeValue) {
        this.starSimplifiedSpectralTypeValue = starSimplifiedSpectralTypeValue;
    }

    public String getStarLuminosity() {
        return starLuminosity;
    }

    public void setStarLuminosity(String starLuminosity) {
        this.starLuminosity = starLuminosity;
    }

    public int getStarLuminosityValue() {
        return starLuminosityValue;
    }

    public void setStarLuminosityValue(int starLuminosityValue) {
        this.starLuminosityValue = starLuminosityValue;
    }

    public Double getStarMagG() {
        return starMagG;
    }

    // The magnitude and parallax setters are private, so these fields change only through
    // setTarget(MainStar) and setStarAttribute.
    private void setStarMagG(Double starMagG) {
        this.starMagG = starMagG;
    }

    public Double getStarMagH() {
        return starMagH;
    }

    private void setStarMagH(Double starMagH) {
        this.starMagH = starMagH;
    }

    public Double getStarMagK() {
        return starMagK;
    }

    private void setStarMagK(Double starMagK) {
        this.starMagK = starMagK;
    }

    public Double getStarParallax() {
        return starParallax;
    }

    private void setStarParallax(Double starParallax) {
        this.starParallax = starParallax;
    }

    public String getNeutralDensity() {
        return neutralDensity;
    }

    public void setNeutralDensity(String neutralDensity) {
        this.neutralDensity = neutralDensity;
    }

    public String getReadoutMode() {
        return readoutMode;
    }

    public void setReadoutMode(String readoutMode) {
        this.readoutMode = readoutMode;
    }

    public String getCoro() {
        return coro;
    }

    public void setCoro(String coro) {
        this.coro = coro;
    }

    public String getDerotatorMode() {
        return derotatorMode;
    }

    public void setDerotatorMode(String derotatorMode) {
        this.derotatorMode = derotatorMode;
    }

    public Double getMjdObs() {
        return mjdObs;
    }

    public void setMjdObs(Double mjdObs) {
        this.mjdObs = mjdObs;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getNdit() {
        return ndit;
    }

    public void setNdit(String ndit) {
        this.ndit = ndit;
    }

    public AttributeCacheExtended getAttributeCacheExtended() {
        return this.attributeCacheExtended;
    }

    public void setAttributeCacheExtended(AttributeCacheExtended attributeCacheExtended) {
        this.attributeCacheExtended = attributeCacheExtended;
    }

    public File getFileId() {
        return this.fileId;
    }

    public void setFileId(File fileId) {
        this.fileId = fileId;
    }

    public Batch getParentBatchId() {
        return this.parentBatchId;
    }

    public void setParentBatchId(Batch parentBatchId) {
        this.parentBatchId = parentBatchId;
    }

    public Process getParentProcessId() {
        return this.parentProcessId;
    }

    public void setParentProcessId(Process parentProcessId) {
        this.parentProcessId = parentProcessId;
    }

    public RawData getRawDataId() {
        return this.rawDataId;
    }

    public void setRawDataId(RawData rawDataId) {
        this.rawDataId = rawDataId;
    }

    public ReducedData getReducedDataId() {
        return this.reducedDataId;
    }

    public void setReducedDataId(ReducedData reducedDataId) {
        this.reducedDataId = reducedDataId;
    }

    // The hash is computed from the id alone, which keeps it consistent with equals; a null id
    // hashes to 0. A row's hash changes once persistence assigns its id, so an unsaved instance
    // placed in a HashSet may no longer be found after it is saved.
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (id != null ? id.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false without dereferencing
        // anything.
        if (!(object instanceof AttributeCache)) {
            return false;
        }
        AttributeCache other = (AttributeCache) object;
        // Two instances are equal when both ids are null or both ids are equal. Two unsaved
        // instances therefore compare equal, and every other field is ignored.
        if ((this.id == null && other.id != null) || (this.id != null && !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Only the id appears, so the output does not load lazy relations.
        return "fr.torsator.ipag.sphere.jpa.entity.AttributeCache[ id=" + id + " ]";
    }

    /**
     * Set the star attribute only: not set in database
     *
     * @param starAttribute
     * @param newValue
     */
    public void setStarAttribute(String starAttribute, Object newValue) {
        try {
            // A String switch on a null key throws NullPointerException, which the catch below
            // logs. No field changes in that case.
            switch (starAttribute) {
                // Both keys use the String overload of setTarget, so only the target text changes
                // and the other star fields keep their values.
                case "star_identifier":
                case "target":
                    this.setTarget(newValue.toString());
                    break;
                case "star_mag_g":
                    // The magnitude keys require a Double value. A Float or String raises
                    // ClassCastException, which is logged by the catch, and the field is left
                    // unchanged.
                    this.setStarMagG((Double) newValue);
                    break;
                case "star_mag_h":
                    this.setStarMagH((Double) newValue);
                    break;
                case "star_mag_k":
                    this.setStarMagK((Double) newValue);
                    break;
                case "star_parallax":
                    // Parallax expects a Float and widens it to double. Passing a Double here
                    // fails the cast and is logged instead.
                    this.setStarParallax(((Float) newValue).doubleValue());
                    break;
                case "star_luminosity":
                    this.setStarLuminosity(newValue.toString());
                    break;
                case "star_luminosity_value":
                    // intValue truncates toward zero, so 3.7f is stored as 3 and -2.9f as -2.
                    this.setStarLuminosityValue(((Float) newValue).intValue());
                    break;
                case "star_spectral_type":
                    this.setStarSpectralType(newValue.toString());
                    break;
                case "star_simplified_spectral_type":
                    this.setStarSimplifiedSpectralType(newValue.toString());
                    break;
                case "star_simplified_spectral_type_value":
                    // This key also expects a Float and truncates it through intValue, like the
                    // luminosity value.
                    this.setStarSimplifiedSpectralTypeValue(((Float) newValue).intValue());
                    break;
                default:
                    // An unrecognised key changes nothing and is only logged.
                    LOG.error("for {} attribute cache: unexpected star attribute {}: new value {} is not set in database!", this.id, starAttribute, newValue);
            }
        } catch (Exception ex) {
            // This catch covers a null newValue hitting toString, failed casts and a null key. The
            // message is logged and the exception is not rethrown to the caller.
            LOG.error("for {} attribute cache: unexpected error {} when trying to set star attribute {}: new value {} is not set in database!", this.id, ex.getMessage(), starAttribute, newValue);
        }
    }

    // Each static method from here on forwards its arguments unchanged to the shared query helper
    // along with the caller's SphereJPA. The results and side effects are whatever that helper
    // produces.
    public static void updateAttributeCaches(SphereJPA sphereJPA) {
        QUERY.updateAttributeCaches(sphereJPA);
    }

    public static void updateAttributeCaches(SphereJPA sphereJPA, boolean deep) {
        QUERY.updateAttributeCaches(sphereJPA, deep);
    }

    public static int updateAttributeCacheTargets(SphereJPA sphereJPA, String maintenanceTable) {
        return QUERY.updateAttributeCacheTargets(sphereJPA, maintenanceTable);
    }

    public static Set<Maintenance> updateAttributeCacheTargets(SphereJPA sphereJPA, Collection<Maintenance> maintenances) {
        return QUERY.updateAttributeCacheTargets(sphereJPA, maintenances);
    }

    // The instance form wraps this row in an immutable one-element Set.of and uses the same target
    // update as the batch overloads, restricted to the given levels.
    public Set<AttributeCache> updateTarget(SphereJPA sphereJPA, Collection<Maintenance> maintenances, Set<String> levels) {
        return QUERY.updateAttributeCacheTargets(sphereJPA, maintenances, Set.of(this), levels);
    }

    public static List<AttributeCache> getAttributeCaches(SphereJPA sphereJPA, List<Integer> ids) {
        return QUERY.getAttributeCaches(sphereJPA, ids);
    }

    public static List<AttributeCache> getAttributeCaches(SphereJPA sphereJPA, List<Integer> ids, boolean grouped) {
        return QUERY.getAttributeCaches(sphereJPA, ids, grouped);
    }

    public static List<AttributeCache> findAttributeCaches(SphereJPA sphereJPA, long acIdMin, long acIdMax) {
        return QUERY.findAttributeCaches(sphereJPA, acIdMin, acIdMax);
    }

    public static List<AttributeCache> findAttributeCaches(SphereJPA sphereJPA, long acIdMin, long acIdMax, String filter) {
        return QUERY.findAttributeCaches(sphereJPA, acIdMin, acIdMax, filter);
    }

    public static AttributeCache findAttributeCache(SphereJPA sphereJPA, long acId) {
        return QUERY.findAttributeCache(sphereJPA, acId);
    }

    public static int harmonizeAttributeCacheTargetsByObservation(SphereJPA sphereJPA, IdIterator idIt) {
        return QUERY.harmonizeAttributeCacheTargetsByObservation(sphereJPA, idIt);
    }

    // AttributeCacheIdIterator over this row lets the batch harmonisation path, which normally
    // walks many ids, run on this single row.
    public int harmonizeTargetByObservation(SphereJPA sphereJPA) {
        return QUERY.harmonizeAttributeCacheTargetsByObservation(sphereJPA, new AttributeCacheIdIterator(this));
    }

    // Unlike the surrounding methods, this call goes to FileExtensionKeyword with this row as the
    // source instead of going through the query helper.
    public void updateTargetKeywords(SphereJPA sphereJPA) {
        FileExtensionKeyword.updateTargetKeywords(sphereJPA, this);
    }

    public static AttributeCache getLastAttributeCache(SphereJPA sphereJPA) {
        return QUERY.getLastAttributeCache(sphereJPA);
    }

    public static long getLastAttributeCacheId(SphereJPA sphereJPA) {
        return QUERY.getLastAttributeCacheId(sphereJPA);
    }

    // size is passed straight to the helper, which decides how many of the most recent rows to
    // return.
    public static List<AttributeCache> getLastAttributeCaches(SphereJPA sphereJPA, int size) {
        return QUERY.getLastAttributeCaches(sphereJPA, size);
    }

    // The keywords varargs array is passed to the helper as-is, together with the two flags.
    public static List<AttributeCache> getAttributeCaches(SphereJPA sphereJPA, boolean nullRADEC, boolean append, String... keywords) {
        return QUERY.getAttributeCaches(sphereJPA, nullRADEC, append, keywords);
    }

    public static AttributeCache getAttributeCacheByFileId(SphereJPA sphereJPA, File fileId) {
        return QUERY.findAttributeCacheByFileId(sphereJPA, fileId);
    }

    // The lookup walks the linked File, then each of its FileExtensions, then each extension's
    // keywords, recording the core value for every requested name. Each name is removed from the
    // pending set when it is first found, so the first occurrence across extensions wins. Names
    // that are never found are absent from the result, and with no file every name is missing and
    // an empty map is returned.
    public Map<String, String> getKeywordValues(String... headers) {
        Map<String, String> keywordValues = new HashMap<>();
        // Set.of rejects duplicate and null elements, so getKeywordValues("A", "A") throws
        // IllegalArgumentException. The result is copied into a HashSet because the loop removes
        // names as they are found. With no headers, the loop scans everything and returns an empty
        // map.
        Set<String> keywords = new HashSet<>(Set.of(headers));
        String k;
        String headerValue = "";
        FileExtensionKeyword fek;
        Iterator<FileExtensionKeyword> iterator;
        File file = this.getFileId();
        if (file != null) {
            Collection<FileExtension> fileExtensionCollection = file.getFileExtensionCollection();
            if (fileExtensionCollection != null) {
                Collection<FileExtensionKeyword> fileExtensionKeywordCollection;
                for (FileExtension f : fileExtensionCollection) {
                    if (f != null) {
                        fileExtensionKeywordCollection = f.getFileExtensionKeywordCollection();
                        if (fileExtensionKeywordCollection != null) {
                            iterator = fileExtensionKeywordCollection.iterator();
                            // In a do-while loop, continue jumps to the true condition and starts
                            // the next pass. The only normal exit is the break below, once the
                            // iterator has no more elements, apart from the early return when
                            // every name has been found.
                            do {
                                if (iterator.hasNext()) {
                                    fek = iterator.next();
                                    // Null entries, and entries with no linked keyword, are
                                    // skipped, which prevents a NullPointerException on getName.
                                    if (fek == null || fek.getKeyword() == null) {
                                        continue;
                                    }
                                    k = fek.getKeyword().getName();
                                    if (keywords.contains(k)) {
                                        keywords.remove(k);
                                        // getCoreValue may return null. HashMap accepts null
                                        // values, so a found name can map to null, and containsKey
                                        // is the only way to tell it apart from a missing name.
                                        headerValue = fek.getCoreValue();
                                        if (k != null) {
                                            keywordValues.put(k, headerValue);
                                        }
                                        // stop as soon as every requested keyword has been found
                                        if (keywords.isEmpty()) {
                                            return keywordValues;
                                        }
                                    }
                                    continue;
                                }
                                // This break is reached only when the iterator is exhausted. It
                                // ends the scan of this extension and moves on to the next one.
                                break;
                            } while (true);
                        } else {
                            LOG.debug("unexpected null file extension keyword for {}...", file);
                        }
                    } else {
                        LOG.debug("unexpected null file extension for {}...", file);
                    }
                }
            } else {
                LOG.debug("null file extension collection for {}: no keyword to update so...", file);
            }
        } else {
            LOG.debug("null file related to {}: no keyword to update so...", this);
        }
        // This line is reached when at least one requested name was never found or no file is
        // linked. The map then holds only the names that were matched.
        return keywordValues;
    }
}
