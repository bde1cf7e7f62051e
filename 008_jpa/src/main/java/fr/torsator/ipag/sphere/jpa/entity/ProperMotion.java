/*
 * Value holding a proper motion in right ascension and declination, with an error ellipse, a
 * quality flag and a bibcode, mapped to XML by JAXB through its fields rather than its accessors.
 * Every constructor ends in the seven-argument one, which builds a fresh nested Error, so err is
 * never null right after construction. A missing component is stored as Float.NaN, while the
 * no-argument constructor gives zeros instead.
 */
package fr.torsator.ipag.sphere.jpa.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement()
@XmlType(propOrder = {"ra", "dec", "qual", "err", "bibcode"})
@XmlAccessorType(XmlAccessType.FIELD)
public class ProperMotion {

    @XmlElement()
    private Float ra;
    @XmlElement()
    private Float dec;
    @XmlElement()
    private Error err;
    @XmlAttribute()
    private char qual;
    @XmlAttribute()
    private String bibcode;

    // Shared marker for an unknown proper motion, with both components NaN, unlike the zeros from
    // the no-argument constructor; since NaN never equals itself, test components with Float.isNaN
    // or compare this instance by reference.
    public static final ProperMotion NO_PROPER_MOTION = new ProperMotion(Float.NaN, Float.NaN);

    public ProperMotion() {
        this(0d, 0d);
    }

    public ProperMotion(Double pm_ra, Double pm_dec) {
        // A null component becomes NaN and the rest is narrowed to float, e.g. (null, 1.5) gives
        // ra NaN and dec 1.5f.
        this((pm_ra == null) ? Float.NaN : pm_ra.floatValue(), (pm_dec == null) ? Float.NaN : pm_dec.floatValue());
    }

    public ProperMotion(Float pm_ra, Float pm_dec) {
        // Defaults are a zero error ellipse with angle 0, quality '~' and an empty bibcode.
        this(pm_ra, pm_dec, 0f, 0f, 0, '~', "");
    }

    public ProperMotion(Float pm_ra, Float pm_dec,
            float pm_err_maj, float pm_err_min, int pm_err_angle,
            char pm_qual, String pm_bibcode) {
        this.ra = pm_ra;
        this.dec = pm_dec;
        this.err = new Error(pm_err_maj, pm_err_min, pm_err_angle);
        this.qual = pm_qual;
        this.bibcode = pm_bibcode;
    }

    public Float getRa() {
        return ra;
    }

    public void setRa(Float ra) {
        this.ra = ra;
    }

    public Float getDec() {
        return dec;
    }

    public void setDec(Float dec) {
        this.dec = dec;
    }

    public Error getErr() {
        return err;
    }

    public void setErr(Error err) {
        this.err = err;
    }

    public Character getQual() {
        return qual;
    }

    // The Character is unboxed into the char field, so passing null throws NullPointerException.
    public void setQual(Character qual) {
        this.qual = qual;
    }

    public String getBibcode() {
        return bibcode;
    }

    public void setBibcode(String bibcode) {
        this.bibcode = bibcode;
    }

    // Inside ProperMotion the simple name Error means this nested class, not java.lang.Error.
    @XmlRootElement()
    @XmlType(propOrder = {"maj", "min", "angle"})
    @XmlAccessorType(XmlAccessType.FIELD)
    private static class Error {

        @XmlAttribute()
        private Float maj;
        @XmlAttribute()
        private Float min;
        @XmlAttribute()
        private Integer angle;

        private Error() {
            this(0f, 0f, 0);
        }

        private Error(Float pm_err_maj, Float pm_err_min, Integer pm_err_angle) {
            this.maj = pm_err_maj;
            this.min = pm_err_min;
            this.angle = pm_err_angle;
        }

        public Float getMaj() {
            return maj;
        }

        public void setMaj(Float maj) {
            this.maj = maj;
        }

        public Float getMin() {
            return min;
        }

        public void setMin(Float min) {
            this.min = min;
        }

        public Integer getAngle() {
            return angle;
        }

        public void setAngle(Integer angle) {
            this.angle = angle;
        }
    }
    
}
