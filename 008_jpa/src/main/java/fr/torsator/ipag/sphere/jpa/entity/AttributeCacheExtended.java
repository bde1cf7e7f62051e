/*
 * Maps one row of the attribute_cache_extended table to a JPA entity whose primary key,
 * attributeCacheId, is also the foreign key to the id column of an AttributeCache row, so each row
 * extends one AttributeCache. Column values sit in nullable String, Double, Integer and Date
 * fields. The persistence provider reads and writes these fields directly, because the mapping
 * annotations are on the fields rather than on the getters. Callers find rows through the named
 * queries, each of which filters on one column by equality, and change them through the plain
 * getters and setters. Identity for equals and hashCode rests only on attributeCacheId, which the
 * caller must assign before persisting, since no generation strategy is declared.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "attribute_cache_extended")
@XmlRootElement
@NamedQueries({
    // Every query here is named "AttributeCacheExtended.findByX" and binds one parameter named
    // exactly like the field. Callers run it with createNamedQuery(name).setParameter(field,
    // value). findAll has no WHERE and no ORDER BY, so row order is whatever the database returns.
    // In JPQL a comparison "= :p" with p bound to null is never true, so none of these finders can
    // locate rows whose column is NULL.
    @NamedQuery(name = "AttributeCacheExtended.findAll", query = "SELECT a FROM AttributeCacheExtended a"),
    @NamedQuery(name = "AttributeCacheExtended.findByAttributeCacheId", query = "SELECT a FROM AttributeCacheExtended a WHERE a.attributeCacheId = :attributeCacheId"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoDprType", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoDprType = :esoDprType"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoDprTech", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoDprTech = :esoDprTech"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoDprCatg", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoDprCatg = :esoDprCatg"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoObsProgId", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoObsProgId = :esoObsProgId"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoObsStart", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoObsStart = :esoObsStart"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoObsTargName", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoObsTargName = :esoObsTargName"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelIaFwhm", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelIaFwhm = :esoTelIaFwhm"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelIaFwhmlin", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelIaFwhmlin = :esoTelIaFwhmlin"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelIaFwhmlinobs", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelIaFwhmlinobs = :esoTelIaFwhmlinobs"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoDetSeq1Dit", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoDetSeq1Dit = :esoDetSeq1Dit"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoDetNdit", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoDetNdit = :esoDetNdit"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoDetReadCurname", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoDetReadCurname = :esoDetReadCurname"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoDetDit1", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoDetDit1 = :esoDetDit1"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns1Filt2Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns1Filt2Name = :esoIns1Filt2Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns1Opti2Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns1Opti2Name = :esoIns1Opti2Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns3Opti2Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns3Opti2Name = :esoIns3Opti2Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns3Opti5Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns3Opti5Name = :esoIns3Opti5Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns3Opti6Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns3Opti6Name = :esoIns3Opti6Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns3Opti17Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns3Opti17Name = :esoIns3Opti17Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns3Mode", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns3Mode = :esoIns3Mode"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Opti16Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Opti16Name = :esoIns4Opti16Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Opti17Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Opti17Name = :esoIns4Opti17Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Opti10Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Opti10Name = :esoIns4Opti10Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Opti11Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Opti11Name = :esoIns4Opti11Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4CombInd", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4CombInd = :esoIns4CombInd"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Filt2Name", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Filt2Name = :esoIns4Filt2Name"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Drot1Posang", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Drot1Posang = :esoIns4Drot1Posang"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Drot2Posang", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Drot2Posang = :esoIns4Drot2Posang"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Drot3Posang", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Drot3Posang = :esoIns4Drot3Posang"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Temp422Val", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Temp422Val = :esoIns4Temp422Val"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoIns4Sens428Val", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoIns4Sens428Val = :esoIns4Sens428Val"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoSeqArm", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoSeqArm = :esoSeqArm"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoOcsDpiH2rtStokes", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoOcsDpiH2rtStokes = :esoOcsDpiH2rtStokes"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoAosViswfsMode", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoAosViswfsMode = :esoAosViswfsMode"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoAosIrwfsMode", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoAosIrwfsMode = :esoAosIrwfsMode"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoAosHoloopState", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoAosHoloopState = :esoAosHoloopState"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoAosIrloopState", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoAosIrloopState = :esoAosIrloopState"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoAosPuploopState", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoAosPuploopState = :esoAosPuploopState"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoAosTtloopState", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoAosTtloopState = :esoAosTtloopState"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTplId", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTplId = :esoTplId"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTplNexp", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTplNexp = :esoTplNexp"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTplExpno", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTplExpno = :esoTplExpno"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTplStart", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTplStart = :esoTplStart"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelParangStart", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelParangStart = :esoTelParangStart"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelParangEnd", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelParangEnd = :esoTelParangEnd"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAlt", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAlt = :esoTelAlt"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAz", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAz = :esoTelAz"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAirmStart", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAirmStart = :esoTelAirmStart"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAirmEnd", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAirmEnd = :esoTelAirmEnd"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiFwhmEnd", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiFwhmEnd = :esoTelAmbiFwhmEnd"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiFwhmStart", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiFwhmStart = :esoTelAmbiFwhmStart"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiPresEnd", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiPresEnd = :esoTelAmbiPresEnd"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiPresStart", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiPresStart = :esoTelAmbiPresStart"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiRhum", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiRhum = :esoTelAmbiRhum"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiTau0", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiTau0 = :esoTelAmbiTau0"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiTemp", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiTemp = :esoTelAmbiTemp"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiWinddir", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiWinddir = :esoTelAmbiWinddir"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoTelAmbiWindsp", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoTelAmbiWindsp = :esoTelAmbiWindsp"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoInsCombIcor", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoInsCombIcor = :esoInsCombIcor"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoInsCombIflt", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoInsCombIflt = :esoInsCombIflt"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoInsCombPola", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoInsCombPola = :esoInsCombPola"),
    @NamedQuery(name = "AttributeCacheExtended.findByEsoInsCombVcor", query = "SELECT a FROM AttributeCacheExtended a WHERE a.esoInsCombVcor = :esoInsCombVcor")})
public class AttributeCacheExtended implements Serializable {
    // Fixed serialization version for Serializable. Keeping it at 1L lets serialized copies from
    // builds that share this value deserialize even after fields are added. Removing or retyping
    // fields can still fail or drop data.
    private static final long serialVersionUID = 1L;
    // Shared primary key: this column is both the id and the join column of attributeCache further
    // down. Because there is no @GeneratedValue, persist needs a non-null value here, normally the
    // id of the related AttributeCache row. @Basic(optional = false) marks the column as
    // non-nullable for schema generation.
    @Id
    @Basic(optional = false)
    @Column(name = "attribute_cache_id")
    private Integer attributeCacheId;
    // The String columns from here on have no length or nullable settings, so a missing value is
    // held as null, and the database's own column size governs what can be stored.
    @Column(name = "eso_dpr_type")
    private String esoDprType;
    @Column(name = "eso_dpr_tech")
    private String esoDprTech;
    @Column(name = "eso_dpr_catg")
    private String esoDprCatg;
    @Column(name = "eso_obs_prog_id")
    private String esoObsProgId;
    // TemporalType.TIMESTAMP stores both date and time, so esoObsStart keeps its time of day when
    // written. Under DATE the time part would be truncated.
    @Column(name = "eso_obs_start")
    @Temporal(TemporalType.TIMESTAMP)
    private Date esoObsStart;
    @Column(name = "eso_obs_targ_name")
    private String esoObsTargName;
    // The numeric columns use the Double wrapper rather than double, so a NULL column loads as
    // null instead of 0.0. Code that unboxes them must check for null first.
    @Column(name = "eso_tel_ia_fwhm")
    private Double esoTelIaFwhm;
    @Column(name = "eso_tel_ia_fwhmlin")
    private Double esoTelIaFwhmlin;
    @Column(name = "eso_tel_ia_fwhmlinobs")
    private Double esoTelIaFwhmlinobs;
    @Column(name = "eso_det_seq1_dit")
    private Double esoDetSeq1Dit;
    // Integer wrapper for the same reason: a NULL eso_det_ndit stays null rather than becoming 0.
    @Column(name = "eso_det_ndit")
    private Integer esoDetNdit;
    @Column(name = "eso_det_read_curname")
    private String esoDetReadCurname;
    // Stored as text, even though the neighbouring esoDetSeq1Dit is numeric. Code that sorts or
    // averages this column must parse it first, and parsing can fail on a non-numeric value.
    @Column(name = "eso_det_dit1")
    private String esoDetDit1;
    @Column(name = "eso_ins1_filt2_name")
    private String esoIns1Filt2Name;
    @Column(name = "eso_ins1_opti2_name")
    private String esoIns1Opti2Name;
    @Column(name = "eso_ins3_opti2_name")
    private String esoIns3Opti2Name;
    @Column(name = "eso_ins3_opti5_name")
    private String esoIns3Opti5Name;
    @Column(name = "eso_ins3_opti6_name")
    private String esoIns3Opti6Name;
    @Column(name = "eso_ins3_opti17_name")
    private String esoIns3Opti17Name;
    @Column(name = "eso_ins3_mode")
    private String esoIns3Mode;
    @Column(name = "eso_ins4_opti16_name")
    private String esoIns4Opti16Name;
    @Column(name = "eso_ins4_opti17_name")
    private String esoIns4Opti17Name;
    @Column(name = "eso_ins4_opti10_name")
    private String esoIns4Opti10Name;
    @Column(name = "eso_ins4_opti11_name")
    private String esoIns4Opti11Name;
    @Column(name = "eso_ins4_comb_ind")
    private String esoIns4CombInd;
    @Column(name = "eso_ins4_filt2_name")
    private String esoIns4Filt2Name;
    // The three posang columns are stored as independent Doubles. Nothing in this class ties them
    // together or checks a range.
    @Column(name = "eso_ins4_drot1_posang")
    private Double esoIns4Drot1Posang;
    @Column(name = "eso_ins4_drot2_posang")
    private Double esoIns4Drot2Posang;
    @Column(name = "eso_ins4_drot3_posang")
    private Double esoIns4Drot3Posang;
    @Column(name = "eso_ins4_temp422_val")
    private Double esoIns4Temp422Val;
    @Column(name = "eso_ins4_sens428_val")
    private Double esoIns4Sens428Val;
    @Column(name = "eso_seq_arm")
    private String esoSeqArm;
    @Column(name = "eso_ocs_dpi_h2rt_stokes")
    private String esoOcsDpiH2rtStokes;
    @Column(name = "eso_aos_viswfs_mode")
    private String esoAosViswfsMode;
    @Column(name = "eso_aos_irwfs_mode")
    private String esoAosIrwfsMode;
    @Column(name = "eso_aos_holoop_state")
    private String esoAosHoloopState;
    @Column(name = "eso_aos_irloop_state")
    private String esoAosIrloopState;
    @Column(name = "eso_aos_puploop_state")
    private String esoAosPuploopState;
    @Column(name = "eso_aos_ttloop_state")
    private String esoAosTtloopState;
    @Column(name = "eso_tpl_id")
    private String esoTplId;
    // Both template counters are nullable Integers. Neither is checked against the other here, so
    // esoTplExpno can hold any value relative to esoTplNexp.
    @Column(name = "eso_tpl_nexp")
    private Integer esoTplNexp;
    @Column(name = "eso_tpl_expno")
    private Integer esoTplExpno;
    // A second TIMESTAMP column with the same full date-and-time storage as eso_obs_start.
    @Column(name = "eso_tpl_start")
    @Temporal(TemporalType.TIMESTAMP)
    private Date esoTplStart;
    // Start/end pairs such as parang, airm, fwhm and pres are separate columns. Either half can be
    // null on its own, and no ordering between start and end is enforced here.
    @Column(name = "eso_tel_parang_start")
    private Double esoTelParangStart;
    @Column(name = "eso_tel_parang_end")
    private Double esoTelParangEnd;
    @Column(name = "eso_tel_alt")
    private Double esoTelAlt;
    @Column(name = "eso_tel_az")
    private Double esoTelAz;
    @Column(name = "eso_tel_airm_start")
    private Double esoTelAirmStart;
    @Column(name = "eso_tel_airm_end")
    private Double esoTelAirmEnd;
    @Column(name = "eso_tel_ambi_fwhm_end")
    private Double esoTelAmbiFwhmEnd;
    @Column(name = "eso_tel_ambi_fwhm_start")
    private Double esoTelAmbiFwhmStart;
    @Column(name = "eso_tel_ambi_pres_end")
    private Double esoTelAmbiPresEnd;
    @Column(name = "eso_tel_ambi_pres_start")
    private Double esoTelAmbiPresStart;
    @Column(name = "eso_tel_ambi_rhum")
    private Double esoTelAmbiRhum;
    @Column(name = "eso_tel_ambi_tau0")
    private Double esoTelAmbiTau0;
    @Column(name = "eso_tel_ambi_temp")
    private Double esoTelAmbiTemp;
    @Column(name = "eso_tel_ambi_winddir")
    private Double esoTelAmbiWinddir;
    @Column(name = "eso_tel_ambi_windsp")
    private Double esoTelAmbiWindsp;
    // The last four text columns follow the same nullable String mapping as the others.
    @Column(name = "eso_ins_comb_icor")
    private String esoInsCombIcor;
    @Column(name = "eso_ins_comb_iflt")
    private String esoInsCombIflt;
    @Column(name = "eso_ins_comb_pola")
    private String esoInsCombPola;
    @Column(name = "eso_ins_comb_vcor")
    private String esoInsCombVcor;
    // The join column is the same column as the @Id field. insertable = false and updatable =
    // false make attributeCacheId the only field that writes it. Setting attributeCache to another
    // AttributeCache therefore does not change the stored key; attributeCacheId must be set to
    // that entity's id as well. With optional = false the provider treats the link as required, so
    // a row without a matching AttributeCache is not a valid state.
    @JoinColumn(name = "attribute_cache_id", referencedColumnName = "id", insertable = false, updatable = false)
    @OneToOne(optional = false)
    private AttributeCache attributeCache;

    // The no-argument constructor is required by JPA, which uses it to instantiate the entity
    // before filling its fields from a result row. JAXB needs it for unmarshalling too.
    public AttributeCacheExtended() {
    }

    // Sets only the key. Every column field and attributeCache stay null until set. Example: new
    // AttributeCacheExtended(42) is equal to any other instance whose id is 42.
    public AttributeCacheExtended(Integer attributeCacheId) {
        this.attributeCacheId = attributeCacheId;
    }

    // Returns null on an instance built with the no-argument constructor until an id is assigned.
    public Integer getAttributeCacheId() {
        return attributeCacheId;
    }

    // Changing the id of an entity that is already managed is not supported by JPA. The change
    // also alters hashCode, so an instance stored in a HashSet before the change can no longer be
    // found there afterwards.
    public void setAttributeCacheId(Integer attributeCacheId) {
        this.attributeCacheId = attributeCacheId;
    }

    public String getEsoDprType() {
        return esoDprType;
    }

    public void setEsoDprType(String esoDprType) {
        this.esoDprType = esoDprType;
    }

    public String getEsoDprTech() {
        return esoDprTech;
    }

    public void setEsoDprTech(String esoDprTech) {
        this.esoDprTech = esoDprTech;
    }

    public String getEsoDprCatg() {
        return esoDprCatg;
    }

    public void setEsoDprCatg(String esoDprCatg) {
        this.esoDprCatg = esoDprCatg;
    }

    public String getEsoObsProgId() {
        return esoObsProgId;
    }

    public void setEsoObsProgId(String esoObsProgId) {
        this.esoObsProgId = esoObsProgId;
    }

    // Returns the field's own Date object, not a copy, so calling setTime on the result changes
    // this entity's value directly.
    public Date getEsoObsStart() {
        return esoObsStart;
    }

    // Keeps the caller's Date reference, so later changes the caller makes to that Date also
    // change this entity's value.
    public void setEsoObsStart(Date esoObsStart) {
        this.esoObsStart = esoObsStart;
    }

    public String getEsoObsTargName() {
        return esoObsTargName;
    }

    public void setEsoObsTargName(String esoObsTargName) {
        this.esoObsTargName = esoObsTargName;
    }

    public Double getEsoTelIaFwhm() {
        return esoTelIaFwhm;
    }

    public void setEsoTelIaFwhm(Double esoTelIaFwhm) {
        this.esoTelIaFwhm = esoTelIaFwhm;
    }

    public Double getEsoTelIaFwhmlin() {
        return esoTelIaFwhmlin;
    }

    public void setEsoTelIaFwhmlin(Double esoTelIaFwhmlin) {
        this.esoTelIaFwhmlin = esoTelIaFwhmlin;
    }

    public Double getEsoTelIaFwhmlinobs() {
        return esoTelIaFwhmlinobs;
    }

    public void setEsoTelIaFwhmlinobs(Double esoTelIaFwhmlinobs) {
        this.esoTelIaFwhmlinobs = esoTelIaFwhmlinobs;
    }

    public Double getEsoDetSeq1Dit() {
        return esoDetSeq1Dit;
    }

    public void setEsoDetSeq1Dit(Double esoDetSeq1Dit) {
        this.esoDetSeq1Dit = esoDetSeq1Dit;
    }

    // May return null when eso_det_ndit is NULL. Assigning the result to an int unboxes it and
    // throws NullPointerException in that case.
    public Integer getEsoDetNdit() {
        return esoDetNdit;
    }

    public void setEsoDetNdit(Integer esoDetNdit) {
        this.esoDetNdit = esoDetNdit;
    }

    public String getEsoDetReadCurname() {
        return esoDetReadCurname;
    }

    public void setEsoDetReadCurname(String esoDetReadCurname) {
        this.esoDetReadCurname = esoDetReadCurname;
    }

    public String getEsoDetDit1() {
        return esoDetDit1;
    }

    public void setEsoDetDit1(String esoDetDit1) {
        this.esoDetDit1 = esoDetDit1;
    }

    public String getEsoIns1Filt2Name() {
        return esoIns1Filt2Name;
    }

    public void setEsoIns1Filt2Name(String esoIns1Filt2Name) {
        this.esoIns1Filt2Name = esoIns1Filt2Name;
    }

    public String getEsoIns1Opti2Name() {
        return esoIns1Opti2Name;
    }

    public void setEsoIns1Opti2Name(String esoIns1Opti2Name) {
        this.esoIns1Opti2Name = esoIns1Opti2Name;
    }

    public String getEsoIns3Opti2Name() {
        return esoIns3Opti2Name;
    }

    public void setEsoIns3Opti2Name(String esoIns3Opti2Name) {
        this.esoIns3Opti2Name = esoIns3Opti2Name;
    }

    public String getEsoIns3Opti5Name() {
        return esoIns3Opti5Name;
    }

    public void setEsoIns3Opti5Name(String esoIns3Opti5Name) {
        this.esoIns3Opti5Name = esoIns3Opti5Name;
    }

    public String getEsoIns3Opti6Name() {
        return esoIns3Opti6Name;
    }

    public void setEsoIns3Opti6Name(String esoIns3Opti6Name) {
        this.esoIns3Opti6Name = esoIns3Opti6Name;
    }

    public String getEsoIns3Opti17Name() {
        return esoIns3Opti17Name;
    }

    public void setEsoIns3Opti17Name(String esoIns3Opti17Name) {
        this.esoIns3Opti17Name = esoIns3Opti17Name;
    }

    public String getEsoIns3Mode() {
        return esoIns3Mode;
    }

    public void setEsoIns3Mode(String esoIns3Mode) {
        this.esoIns3Mode = esoIns3Mode;
    }

    public String getEsoIns4Opti16Name() {
        return esoIns4Opti16Name;
    }

    public void setEsoIns4Opti16Name(String esoIns4Opti16Name) {
        this.esoIns4Opti16Name = esoIns4Opti16Name;
    }

    public String getEsoIns4Opti17Name() {
        return esoIns4Opti17Name;
    }

    public void setEsoIns4Opti17Name(String esoIns4Opti17Name) {
        this.esoIns4Opti17Name = esoIns4Opti17Name;
    }

    public String getEsoIns4Opti10Name() {
        return esoIns4Opti10Name;
    }

    public void setEsoIns4Opti10Name(String esoIns4Opti10Name) {
        this.esoIns4Opti10Name = esoIns4Opti10Name;
    }

    public String getEsoIns4Opti11Name() {
        return esoIns4Opti11Name;
    }

    public void setEsoIns4Opti11Name(String esoIns4Opti11Name) {
        this.esoIns4Opti11Name = esoIns4Opti11Name;
    }

    public String getEsoIns4CombInd() {
        return esoIns4CombInd;
    }

    public void setEsoIns4CombInd(String esoIns4CombInd) {
        this.esoIns4CombInd = esoIns4CombInd;
    }

    public String getEsoIns4Filt2Name() {
        return esoIns4Filt2Name;
    }

    public void setEsoIns4Filt2Name(String esoIns4Filt2Name) {
        this.esoIns4Filt2Name = esoIns4Filt2Name;
    }

    // Returns the stored angle as loaded, or null when the column is NULL. No normalisation to a
    // range is applied here.
    public Double getEsoIns4Drot1Posang() {
        return esoIns4Drot1Posang;
    }

    public void setEsoIns4Drot1Posang(Double esoIns4Drot1Posang) {
        this.esoIns4Drot1Posang = esoIns4Drot1Posang;
    }

    public Double getEsoIns4Drot2Posang() {
        return esoIns4Drot2Posang;
    }

    public void setEsoIns4Drot2Posang(Double esoIns4Drot2Posang) {
        this.esoIns4Drot2Posang = esoIns4Drot2Posang;
    }

    public Double getEsoIns4Drot3Posang() {
        return esoIns4Drot3Posang;
    }

    public void setEsoIns4Drot3Posang(Double esoIns4Drot3Posang) {
        this.esoIns4Drot3Posang = esoIns4Drot3Posang;
    }

    public Double getEsoIns4Temp422Val() {
        return esoIns4Temp422Val;
    }

    public void setEsoIns4Temp422Val(Double esoIns4Temp422Val) {
        this.esoIns4Temp422Val = esoIns4Temp422Val;
    }

    public Double getEsoIns4Sens428Val() {
        return esoIns4Sens428Val;
    }

    public void setEsoIns4Sens428Val(Double esoIns4Sens428Val) {
        this.esoIns4Sens428Val = esoIns4Sens428Val;
    }

    public String getEsoSeqArm() {
        return esoSeqArm;
    }

    public void setEsoSeqArm(String esoSeqArm) {
        this.esoSeqArm = esoSeqArm;
    }

    public String getEsoOcsDpiH2rtStokes() {
        return esoOcsDpiH2rtStokes;
    }

    public void setEsoOcsDpiH2rtStokes(String esoOcsDpiH2rtStokes) {
        this.esoOcsDpiH2rtStokes = esoOcsDpiH2rtStokes;
    }

    public String getEsoAosViswfsMode() {
        return esoAosViswfsMode;
    }

    public void setEsoAosViswfsMode(String esoAosViswfsMode) {
        this.esoAosViswfsMode = esoAosViswfsMode;
    }

    public String getEsoAosIrwfsMode() {
        return esoAosIrwfsMode;
    }

    public void setEsoAosIrwfsMode(String esoAosIrwfsMode) {
        this.esoAosIrwfsMode = esoAosIrwfsMode;
    }

    public String getEsoAosHoloopState() {
        return esoAosHoloopState;
    }

    public void setEsoAosHoloopState(String esoAosHoloopState) {
        this.esoAosHoloopState = esoAosHoloopState;
    }

    public String getEsoAosIrloopState() {
        return esoAosIrloopState;
    }

    public void setEsoAosIrloopState(String esoAosIrloopState) {
        this.esoAosIrloopState = esoAosIrloopState;
    }

    public String getEsoAosPuploopState() {
        return esoAosPuploopState;
    }

    public void setEsoAosPuploopState(String esoAosPuploopState) {
        this.esoAosPuploopState = esoAosPuploopState;
    }

    public String getEsoAosTtloopState() {
        return esoAosTtloopState;
    }

    public void setEsoAosTtloopState(String esoAosTtloopState) {
        this.esoAosTtloopState = esoAosTtloopState;
    }

    public String getEsoTplId() {
        return esoTplId;
    }

    public void setEsoTplId(String esoTplId) {
        this.esoTplId = esoTplId;
    }

    // Nullable like esoDetNdit. Unboxing a null result into an int throws NullPointerException.
    public Integer getEsoTplNexp() {
        return esoTplNexp;
    }

    public void setEsoTplNexp(Integer esoTplNexp) {
        this.esoTplNexp = esoTplNexp;
    }

    public Integer getEsoTplExpno() {
        return esoTplExpno;
    }

    public void setEsoTplExpno(Integer esoTplExpno) {
        this.esoTplExpno = esoTplExpno;
    }

    // Like getEsoObsStart, returns the live Date reference held by the entity, not a copy.
    public Date getEsoTplStart() {
        return esoTplStart;
    }

    // Stores the given reference. Passing null clears the value, which is written as NULL on the
    // next flush.
    public void setEsoTplStart(Date esoTplStart) {
        this.esoTplStart = esoTplStart;
    }

    // Returns null when eso_tel_parang_start is NULL, since no default value is applied.
    public Double getEsoTelParangStart() {
        return esoTelParangStart;
    }

    public void setEsoTelParangStart(Double esoTelParangStart) {
        this.esoTelParangStart = esoTelParangStart;
    }

    public Double getEsoTelParangEnd() {
        return esoTelParangEnd;
    }

    public void setEsoTelParangEnd(Double esoTelParangEnd) {
        this.esoTelParangEnd = esoTelParangEnd;
    }

    public Double getEsoTelAlt() {
        return esoTelAlt;
    }

    public void setEsoTelAlt(Double esoTelAlt) {
        this.esoTelAlt = esoTelAlt;
    }

    public Double getEsoTelAz() {
        return esoTelAz;
    }

    public void setEsoTelAz(Double esoTelAz) {
        this.esoTelAz = esoTelAz;
    }

    public Double getEsoTelAirmStart() {
        return esoTelAirmStart;
    }

    public void setEsoTelAirmStart(Double esoTelAirmStart) {
        this.esoTelAirmStart = esoTelAirmStart;
    }

    public Double getEsoTelAirmEnd() {
        return esoTelAirmEnd;
    }

    public void setEsoTelAirmEnd(Double esoTelAirmEnd) {
        this.esoTelAirmEnd = esoTelAirmEnd;
    }

    public Double getEsoTelAmbiFwhmEnd() {
        return esoTelAmbiFwhmEnd;
    }

    public void setEsoTelAmbiFwhmEnd(Double esoTelAmbiFwhmEnd) {
        this.esoTelAmbiFwhmEnd = esoTelAmbiFwhmEnd;
    }

    public Double getEsoTelAmbiFwhmStart() {
        return esoTelAmbiFwhmStart;
    }

    public void setEsoTelAmbiFwhmStart(Double esoTelAmbiFwhmStart) {
        this.esoTelAmbiFwhmStart = esoTelAmbiFwhmStart;
    }

    public Double getEsoTelAmbiPresEnd() {
        return esoTelAmbiPresEnd;
    }

    public void setEsoTelAmbiPresEnd(Double esoTelAmbiPresEnd) {
        this.esoTelAmbiPresEnd = esoTelAmbiPresEnd;
    }

    public Double getEsoTelAmbiPresStart() {
        return esoTelAmbiPresStart;
    }

    public void setEsoTelAmbiPresStart(Double esoTelAmbiPresStart) {
        this.esoTelAmbiPresStart = esoTelAmbiPresStart;
    }

    public Double getEsoTelAmbiRhum() {
        return esoTelAmbiRhum;
    }

    public void setEsoTelAmbiRhum(Double esoTelAmbiRhum) {
        this.esoTelAmbiRhum = esoTelAmbiRhum;
    }

    public Double getEsoTelAmbiTau0() {
        return esoTelAmbiTau0;
    }

    public void setEsoTelAmbiTau0(Double esoTelAmbiTau0) {
        this.esoTelAmbiTau0 = esoTelAmbiTau0;
    }

    public Double getEsoTelAmbiTemp() {
        return esoTelAmbiTemp;
    }

    public void setEsoTelAmbiTemp(Double esoTelAmbiTemp) {
        this.esoTelAmbiTemp = esoTelAmbiTemp;
    }

    public Double getEsoTelAmbiWinddir() {
        return esoTelAmbiWinddir;
    }

    public void setEsoTelAmbiWinddir(Double esoTelAmbiWinddir) {
        this.esoTelAmbiWinddir = esoTelAmbiWinddir;
    }

    // Last of the numeric getters. Like the others, it may return null.
    public Double getEsoTelAmbiWindsp() {
        return esoTelAmbiWindsp;
    }

    public void setEsoTelAmbiWindsp(Double esoTelAmbiWindsp) {
        this.esoTelAmbiWindsp = esoTelAmbiWindsp;
    }

    public String getEsoInsCombIcor() {
        return esoInsCombIcor;
    }

    public void setEsoInsCombIcor(String esoInsCombIcor) {
        this.esoInsCombIcor = esoInsCombIcor;
    }

    public String getEsoInsCombIflt() {
        return esoInsCombIflt;
    }

    public void setEsoInsCombIflt(String esoInsCombIflt) {
        this.esoInsCombIflt = esoInsCombIflt;
    }

    public String getEsoInsCombPola() {
        return esoInsCombPola;
    }

    public void setEsoInsCombPola(String esoInsCombPola) {
        this.esoInsCombPola = esoInsCombPola;
    }

    public String getEsoInsCombVcor() {
        return esoInsCombVcor;
    }

    public void setEsoInsCombVcor(String esoInsCombVcor) {
        this.esoInsCombVcor = esoInsCombVcor;
    }

    // The association is loaded through the join on attribute_cache_id = id. With the provider's
    // default eager fetching for @OneToOne, it is populated whenever this entity is loaded.
    public AttributeCache getAttributeCache() {
        return attributeCache;
    }

    // Replaces only the in-memory association. The stored foreign key comes from attributeCacheId,
    // because the join column is not insertable or updatable. For example, linking to an
    // AttributeCache with id 7 also needs setAttributeCacheId(7).
    public void setAttributeCache(AttributeCache attributeCache) {
        this.attributeCache = attributeCache;
    }

    // Hash derived only from the id, matching equals, so two instances that are equal always share
    // a hash code.
    @Override
    public int hashCode() {
        int hash = 0;
        // A null id contributes 0. For example, id 42 gives Integer.hashCode, which is 42, and a
        // null id gives 0.
        hash += (attributeCacheId != null ? attributeCacheId.hashCode() : 0);
        return hash;
    }

    // Equality ignores every column field and the attributeCache link; only attributeCacheId is
    // compared. Subclass instances pass the instanceof test, and a null argument fails it, so
    // equals(null) returns false.
    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof AttributeCacheExtended)) {
            return false;
        }
        AttributeCacheExtended other = (AttributeCacheExtended) object;
        // Two cases return false: this id is null and the other's is not, or this id is non-null
        // and not equal to the other's. For example, ids 5 and 5 are equal, and ids 5 and null are
        // not.
        if ((this.attributeCacheId == null && other.attributeCacheId != null) || (this.attributeCacheId != null && !this.attributeCacheId.equals(other.attributeCacheId))) {
            return false;
        }
        // Reached when the ids are equal, including the case where both are null.
        return true;
    }

    // Output holds only the fully qualified class name and the id, for example
    // "fr.torsator.ipag.sphere.jpa.entity.AttributeCacheExtended[ attributeCacheId=42 ]". A null
    // id prints as "null". No column values are included.
    @Override
    public String toString() {
        return "fr.torsator.ipag.sphere.jpa.entity.AttributeCacheExtended[ attributeCacheId=" + attributeCacheId + " ]";
    }
    
}
