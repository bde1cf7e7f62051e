/*
 * Describes a set of import files as XML under the root element sphere_meta_import_informations.
 * Each ImportFile holds the file's name, size and date as attributes, the detected instrument,
 * type and frame types as elements, two boxed Boolean flags, and a list of PreviousImport entries
 * each giving a frame type and a date. The nested types declare the
 * sphere_meta_import_informations namespace in their XmlType. All state is plain fields behind
 * getters and setters that store and return values unchecked.
 */
package fr.torsator.ipag.sphere.object;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "sphere_meta_import_informations")
public class SphereMetaImportInfosBean {

    /**
     * Null until set; the getter returns it as is, so an absent list stays null rather than empty.
     */
    private List<ImportFile> importFiles;

    /**
     * Bound through its annotated getters; the package-private fields carry no annotations of
     * their own.
     */
    @XmlType(namespace = "sphere_meta_import_informations")
    public static class ImportFile {
        String filename;
        BigInteger size;
        Date date;
        String detectedInstrument;
        List<String> detectedFrameTypes;
        String detectedType;
        List<PreviousImport> previousImports;
        Boolean updatedMetaData;

        @XmlAttribute
        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        @XmlAttribute
        public BigInteger getSize() {
            return size;
        }

        public void setSize(BigInteger size) {
            this.size = size;
        }

        @XmlAttribute
        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        @XmlElement(name="detected_instrument")
        public String getDetectedInstrument() {
            return detectedInstrument;
        }

        public void setDetectedInstrument(String detectedInstrument) {
            this.detectedInstrument = detectedInstrument;
        }

        @XmlElement(name="detected_type")
        public String getDetectedType() {
            return detectedType;
        }

        public void setDetectedType(String detectedType) {
            this.detectedType = detectedType;
        }

        /**
         * Each entry becomes its own repeated detected_frame_type element, with no wrapper element
         * around them.
         */
        @XmlElement(name="detected_frame_type")
        public List<String> getDetectedFrameTypes() {
            return detectedFrameTypes;
        }

        public void setDetectedFrameTypes(List<String> detectedFrameTypes) {
            this.detectedFrameTypes = detectedFrameTypes;
        }

        /**
         * Each PreviousImport becomes a repeated previous_import element directly inside the
         * import file element.
         */
        @XmlElement(name="previous_import")
        public List<PreviousImport> getPreviousImports() {
            return previousImports;
        }

        public void setPreviousImports(List<PreviousImport> previousImports) {
            this.previousImports = previousImports;
        }

        @XmlAttribute(name="updated_meta_data")
        public Boolean isUpdatedMetaData() {
            return updatedMetaData;
        }

        public void setUpdatedMetaData(Boolean updatedMetaData) {
            this.updatedMetaData = updatedMetaData;
        }

        /**
         * Declared after the other accessors but bound the same way, as attribute
         * out_of_sync_meta_data; being boxed, it can be null.
         */
        Boolean outOfSyncMetaData;

        @XmlAttribute(name="out_of_sync_meta_data")
        public Boolean getOutOfSyncMetaData() {
            return outOfSyncMetaData;
        }

        public void setOutOfSyncMetaData(Boolean outOfSyncMetaData) {
            this.outOfSyncMetaData = outOfSyncMetaData;
        }
    }

    /**
     * Its date, like the one in ImportFile, is a java.util.Date, which JAXB writes as an
     * xsd:dateTime string.
     */
    @XmlType(namespace = "sphere_meta_import_informations")
    public static class PreviousImport {

        String frameType;

        Date date;

        @XmlAttribute(name="frame_type")
        public String getFrameType() {
            return frameType;
        }

        public void setFrameType(String frameType) {
            this.frameType = frameType;
        }

        @XmlAttribute
        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }

    /**
     * Each ImportFile is written as a repeated import_file element directly under the root.
     */
    @XmlElement(name="import_file")
    public List<ImportFile> getImportFiles() {
        return importFiles;
    }

    public void setImportFiles(List<ImportFile> importFiles) {
        this.importFiles = importFiles;
    }

}
