package fr.torsator.ipag.sphere.object;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java pour anonymous complex type.
 * <p>
 * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
 * <p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}data" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="data_count" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="data_count_raw" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="data_count_reduced" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="dateMin" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="dateMax" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"data"})
@XmlRootElement(name = "target_export")
public class TargetExportBean {

    // FIELD access binds these fields directly, so marshalling reads and writes them without
    // calling the getters below; logic added to a getter does not change the XML. data is written
    // as repeated data elements in list order, with no wrapper element.
    protected List<TargetExportBean.Data> data;
    // A primitive int is always written, so data_count appears as 0 when never set. Nothing in
    // this class derives it from data.size(); the caller keeps the two consistent.
    @XmlAttribute(name = "data_count", required = true)
    protected int dataCount;
    // Optional in the schema, but as a primitive it is still written as 0 when unset, so a reader
    // cannot tell an unset count from a real zero. The same holds for data_count_reduced.
    @XmlAttribute(name = "data_count_raw")
    protected int dataCountRaw;
    @XmlAttribute(name = "data_count_reduced")
    protected int dataCountReduced;
    // Written as xsd:dateTime, and a null date omits the attribute. dateMin and dateMax are set
    // separately, and no ordering between them is checked.
    @XmlAttribute(name = "dateMin")
    @XmlSchemaType(name = "dateTime")
    protected Date dateMin;
    @XmlAttribute(name = "dateMax")
    @XmlSchemaType(name = "dateTime")
    protected Date dateMax;

    /**
     * Gets the value of the data property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the data property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getData().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TargetExportBean.Data }
     */
    public List<TargetExportBean.Data> getData() {
        // Created on first call, so callers can always add to the result. Until then the field
        // stays null and marshalling writes no data elements. There is no setter; content changes
        // go through this live list.
        if (data == null) {
            data = new ArrayList<>();
        }
        return this.data;
    }

    /**
     * Obtient la valeur de la propriété dataCount.
     */
    public int getDataCount() {
        return dataCount;
    }

    /**
     * Définit la valeur de la propriété dataCount.
     */
    public void setDataCount(int value) {
        this.dataCount = value;
    }

    /**
     * Obtient la valeur de la propriété dataCountRaw.
     */
    public int getDataCountRaw() {
        return dataCountRaw;
    }

    /**
     * Définit la valeur de la propriété dataCountRaw.
     */
    public void setDataCountRaw(int value) {
        this.dataCountRaw = value;
    }

    /**
     * Obtient la valeur de la propriété dataCountReduced.
     */
    public int getDataCountReduced() {
        return dataCountReduced;
    }

    /**
     * Définit la valeur de la propriété dataCountReduced.
     */
    public void setDataCountReduced(int value) {
        this.dataCountReduced = value;
    }

    /**
     * Obtient la valeur de la propriété dateMin.
     *
     * @return possible object is
     * {@link Date }
     */
    public Date getDateMin() {
        return dateMin;
    }

    /**
     * Définit la valeur de la propriété dateMin.
     *
     * @param value allowed object is
     *              {@link Date }
     */
    public void setDateMin(Date value) {
        this.dateMin = value;
    }

    /**
     * Obtient la valeur de la propriété dateMax.
     *
     * @return possible object is
     * {@link Date }
     */
    public Date getDateMax() {
        return dateMax;
    }

    /**
     * Définit la valeur de la propriété dateMax.
     *
     * @param value allowed object is
     *              {@link Date }
     */
    public void setDateMax(Date value) {
        this.dateMax = value;
    }

    /**
     * <p>Classe Java pour anonymous complex type.
     * <p>
     * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
     * <p>
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}process"/>
     *         &lt;element ref="{}extension" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *       &lt;attribute name="type" use="required" type="{}dataTypeEnum" />
     *       &lt;attribute name="data_type" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="file_id" type="{http://www.w3.org/2001/XMLSchema}long" />
     *       &lt;attribute name="data_id" type="{http://www.w3.org/2001/XMLSchema}long" />
     *       &lt;attribute name="obs_id" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="filename" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="directory" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="size" type="{http://www.w3.org/2001/XMLSchema}integer" />
     *       &lt;attribute name="size_h" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="instrument" use="required" type="{}instrumentEnum" />
     *       &lt;attribute name="frametype" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="obs_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
     *       &lt;attribute name="url" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="url_compressed" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="url_thumb" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="url_jpg" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"process", "extension"})
    public static class Data {

        // The process element comes first, then zero or more extension elements, as fixed by
        // propOrder. Renaming either field needs a matching propOrder change.
        protected TargetExportBean.Data.Process process;
        protected List<TargetExportBean.Data.Extension> extension;
        // type, filename and instrument are flagged required, but they are reference fields and
        // can still be null in memory.
        @XmlAttribute(name = "type", required = true)
        protected TargetExportBean.DataTypeEnum type;
        // A free-form string kept alongside the enum type; nothing here links the two.
        @XmlAttribute(name = "data_type")
        protected String dataType;
        // Long wrappers, so an absent file_id or data_id stays null instead of becoming 0.
        @XmlAttribute(name = "file_id")
        protected Long fileId;
        @XmlAttribute(name = "data_id")
        protected Long dataId;
        @XmlAttribute(name = "obs_id")
        protected String obsId;
        @XmlAttribute(name = "filename", required = true)
        protected String filename;
        @XmlAttribute(name = "directory")
        protected String directory;
        // BigInteger matches the unbounded xsd:integer, so sizes beyond the long range survive a
        // round trip. size_h is a separate string and is not derived from size here.
        @XmlAttribute(name = "size")
        protected BigInteger size;
        @XmlAttribute(name = "size_h")
        protected String sizeH;
        @XmlAttribute(name = "instrument", required = true)
        protected TargetExportBean.InstrumentEnum instrument;
        // A plain string, not an enum, so any frame type text is accepted.
        @XmlAttribute(name = "frametype")
        protected String frametype;
        // Written as xsd:dateTime, and null omits the attribute.
        @XmlAttribute(name = "obs_date")
        @XmlSchemaType(name = "dateTime")
        protected Date obsDate;
        // The four URL fields are plain strings and are neither checked nor derived from filename
        // or directory.
        @XmlAttribute(name = "url")
        protected String url;
        @XmlAttribute(name = "url_compressed")
        protected String urlCompressed;
        @XmlAttribute(name = "url_thumb")
        protected String urlThumb;
        @XmlAttribute(name = "url_jpg")
        protected String urlJpg;

        /**
         * Obtient la valeur de la propriété process.
         *
         * @return possible object is
         * {@link TargetExportBean.Data.Process }
         */
        public TargetExportBean.Data.Process getProcess() {
            return process;
        }

        /**
         * Définit la valeur de la propriété process.
         *
         * @param value allowed object is
         *              {@link TargetExportBean.Data.Process }
         */
        public void setProcess(TargetExportBean.Data.Process value) {
            this.process = value;
        }

        /**
         * Gets the value of the extension property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the extension property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getExtension().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link TargetExportBean.Data.Extension }
         */
        public List<TargetExportBean.Data.Extension> getExtension() {
            // Lazily created like getData. Until first call the field is null and no extension
            // elements are written.
            if (extension == null) {
                extension = new ArrayList<>();
            }
            return this.extension;
        }

        /**
         * Obtient la valeur de la propriété type.
         *
         * @return possible object is
         * {@link DataTypeEnum }
         */
        public TargetExportBean.DataTypeEnum getType() {
            return type;
        }

        /**
         * Définit la valeur de la propriété type.
         *
         * @param value allowed object is
         *              {@link DataTypeEnum }
         */
        public void setType(TargetExportBean.DataTypeEnum value) {
            this.type = value;
        }

        /**
         * Obtient la valeur de la propriété dataType.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDataType() {
            return dataType;
        }

        /**
         * Définit la valeur de la propriété dataType.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDataType(String value) {
            this.dataType = value;
        }

        /**
         * Obtient la valeur de la propriété fileId.
         *
         * @return possible object is
         * {@link Long }
         */
        public Long getFileId() {
            return fileId;
        }

        /**
         * Définit la valeur de la propriété fileId.
         *
         * @param value allowed object is
         *              {@link Long }
         */
        public void setFileId(Long value) {
            this.fileId = value;
        }

        /**
         * Obtient la valeur de la propriété dataId.
         *
         * @return possible object is
         * {@link Long }
         */
        public Long getDataId() {
            return dataId;
        }

        /**
         * Définit la valeur de la propriété dataId.
         *
         * @param value allowed object is
         *              {@link Long }
         */
        public void setDataId(Long value) {
            this.dataId = value;
        }

        /**
         * Obtient la valeur de la propriété obsId.
         *
         * @return possible object is
         * {@link String }
         */
        public String getObsId() {
            return obsId;
        }

        /**
         * Définit la valeur de la propriété obsId.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setObsId(String value) {
            this.obsId = value;
        }

        /**
         * Obtient la valeur de la propriété filename.
         *
         * @return possible object is
         * {@link String }
         */
        public String getFilename() {
            return filename;
        }

        /**
         * Définit la valeur de la propriété filename.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setFilename(String value) {
            this.filename = value;
        }

        /**
         * Obtient la valeur de la propriété directory.
         *
         * @return possible object is
         * {@link String }
         */
        public String getDirectory() {
            return directory;
        }

        /**
         * Définit la valeur de la propriété directory.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setDirectory(String value) {
            this.directory = value;
        }

        /**
         * Obtient la valeur de la propriété size.
         *
         * @return possible object is
         * {@link BigInteger }
         */
        public BigInteger getSize() {
            return size;
        }

        /**
         * Définit la valeur de la propriété size.
         *
         * @param value allowed object is
         *              {@link BigInteger }
         */
        public void setSize(BigInteger value) {
            this.size = value;
        }

        /**
         * Obtient la valeur de la propriété sizeH.
         *
         * @return possible object is
         * {@link String }
         */
        public String getSizeH() {
            return sizeH;
        }

        /**
         * Définit la valeur de la propriété sizeH.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setSizeH(String value) {
            this.sizeH = value;
        }

        /**
         * Obtient la valeur de la propriété instrument.
         *
         * @return possible object is
         * {@link InstrumentEnum }
         */
        public TargetExportBean.InstrumentEnum getInstrument() {
            return instrument;
        }

        /**
         * Définit la valeur de la propriété instrument.
         *
         * @param value allowed object is
         *              {@link InstrumentEnum }
         */
        public void setInstrument(TargetExportBean.InstrumentEnum value) {
            this.instrument = value;
        }

        /**
         * Obtient la valeur de la propriété frametype.
         *
         * @return possible object is
         * {@link String }
         */
        public String getFrametype() {
            return frametype;
        }

        /**
         * Définit la valeur de la propriété frametype.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setFrametype(String value) {
            this.frametype = value;
        }

        /**
         * Obtient la valeur de la propriété obsDate.
         *
         * @return possible object is
         * {@link Date }
         */
        public Date getObsDate() {
            return obsDate;
        }

        /**
         * Définit la valeur de la propriété obsDate.
         *
         * @param value allowed object is
         *              {@link Date }
         */
        public void setObsDate(Date value) {
            this.obsDate = value;
        }

        /**
         * Obtient la valeur de la propriété url.
         *
         * @return possible object is
         * {@link String }
         */
        public String getUrl() {
            return url;
        }

        /**
         * Définit la valeur de la propriété url.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setUrl(String value) {
            this.url = value;
        }

        /**
         * Obtient la valeur de la propriété urlCompressed.
         *
         * @return possible object is
         * {@link String }
         */
        public String getUrlCompressed() {
            return urlCompressed;
        }

        /**
         * Définit la valeur de la propriété urlCompressed.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setUrlCompressed(String value) {
            this.urlCompressed = value;
        }

        /**
         * Obtient la valeur de la propriété urlThumb.
         *
         * @return possible object is
         * {@link String }
         */
        public String getUrlThumb() {
            return urlThumb;
        }

        /**
         * Définit la valeur de la propriété urlThumb.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setUrlThumb(String value) {
            this.urlThumb = value;
        }

        /**
         * Obtient la valeur de la propriété urlJpg.
         *
         * @return possible object is
         * {@link String }
         */
        public String getUrlJpg() {
            return urlJpg;
        }

        /**
         * Définit la valeur de la propriété urlJpg.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setUrlJpg(String value) {
            this.urlJpg = value;
        }


        /**
         * <p>Classe Java pour anonymous complex type.
         * <p>
         * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}keyword" maxOccurs="unbounded" minOccurs="0"/>
         *       &lt;/sequence>
         *       &lt;attribute name="number" type="{http://www.w3.org/2001/XMLSchema}int" />
         *       &lt;attribute name="type" type="{}extensionTypeEnum" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"keyword"})
        public static class Extension {

            // The keyword children come first, as the only entry in propOrder. number and type are
            // optional attributes.
            protected List<TargetExportBean.Data.Extension.Keyword> keyword;
            // An Integer rather than an int, so an unset number omits the attribute instead of
            // writing 0.
            @XmlAttribute(name = "number")
            protected Integer number;
            @XmlAttribute(name = "type")
            protected TargetExportBean.ExtensionTypeEnum type;

            /**
             * Gets the value of the keyword property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the keyword property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getKeyword().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link TargetExportBean.Data.Extension.Keyword }
             */
            public List<TargetExportBean.Data.Extension.Keyword> getKeyword() {
                // Lazily created. There is no setter, so keywords are added through this live
                // list.
                if (keyword == null) {
                    keyword = new ArrayList<>();
                }
                return this.keyword;
            }

            /**
             * Obtient la valeur de la propriété number.
             *
             * @return possible object is
             * {@link Integer }
             */
            public Integer getNumber() {
                return number;
            }

            /**
             * Définit la valeur de la propriété number.
             *
             * @param value allowed object is
             *              {@link Integer }
             */
            public void setNumber(Integer value) {
                this.number = value;
            }

            /**
             * Obtient la valeur de la propriété type.
             *
             * @return possible object is
             * {@link ExtensionTypeEnum }
             */
            public TargetExportBean.ExtensionTypeEnum getType() {
                return type;
            }

            /**
             * Définit la valeur de la propriété type.
             *
             * @param value allowed object is
             *              {@link ExtensionTypeEnum }
             */
            public void setType(TargetExportBean.ExtensionTypeEnum value) {
                this.type = value;
            }


            /**
             * <p>Classe Java pour anonymous complex type.
             * <p>
             * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
             * <p>
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="core_value" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="comment" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Keyword {

                /**
                 * name and value are flagged required; core_value and comment are optional. All
                 * four are kept as strings with no parsing.
                 */
                @XmlAttribute(name = "name", required = true)
                protected String name;
                @XmlAttribute(name = "value", required = true)
                protected String value;
                @XmlAttribute(name = "core_value")
                protected String coreValue;
                @XmlAttribute(name = "comment")
                protected String comment;

                /**
                 * Obtient la valeur de la propriété name.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getName() {
                    return name;
                }

                /**
                 * Définit la valeur de la propriété name.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setName(String value) {
                    this.name = value;
                }

                /**
                 * Obtient la valeur de la propriété value.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Définit la valeur de la propriété value.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Obtient la valeur de la propriété coreValue.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getCoreValue() {
                    return coreValue;
                }

                /**
                 * Définit la valeur de la propriété coreValue.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setCoreValue(String value) {
                    this.coreValue = value;
                }

                /**
                 * Obtient la valeur de la propriété comment.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getComment() {
                    return comment;
                }

                /**
                 * Définit la valeur de la propriété comment.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setComment(String value) {
                    this.comment = value;
                }
            }
        }


        /**
         * <p>Classe Java pour anonymous complex type.
         * <p>
         * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
         * <p>
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;sequence>
         *         &lt;element ref="{}command"/>
         *         &lt;element ref="{}sof" minOccurs="0"/>
         *         &lt;element ref="{}option" maxOccurs="unbounded" minOccurs="0"/>
         *       &lt;/sequence>
         *       &lt;attribute name="process_id" use="required" type="{http://www.w3.org/2001/XMLSchema}long" />
         *       &lt;attribute name="recipe" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="pipeline" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="process_date" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"command", "sof", "option"})
        public static class Process {

            // command is a required child element and is written before sof and the options, in
            // propOrder order.
            @XmlElement(required = true)
            protected String command;
            // At most one sof element; null omits it.
            protected String sof;
            protected List<TargetExportBean.Data.Process.Option> option;
            // A Long rather than a long, so an unset process_id stays null in memory despite the
            // required flag.
            @XmlAttribute(name = "process_id", required = true)
            protected Long processId;
            @XmlAttribute(name = "recipe", required = true)
            protected String recipe;
            @XmlAttribute(name = "pipeline", required = true)
            protected String pipeline;
            // Written as xsd:dateTime, and null omits the attribute.
            @XmlAttribute(name = "process_date")
            @XmlSchemaType(name = "dateTime")
            protected Date processDate;

            /**
             * Obtient la valeur de la propriété command.
             *
             * @return possible object is
             * {@link String }
             */
            public String getCommand() {
                return command;
            }

            /**
             * Définit la valeur de la propriété command.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setCommand(String value) {
                this.command = value;
            }

            /**
             * Obtient la valeur de la propriété sof.
             *
             * @return possible object is
             * {@link String }
             */
            public String getSof() {
                return sof;
            }

            /**
             * Définit la valeur de la propriété sof.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setSof(String value) {
                this.sof = value;
            }

            /**
             * Gets the value of the option property.
             *
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the option property.
             *
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getOption().add(newItem);
             * </pre>
             *
             *
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link TargetExportBean.Data.Process.Option }
             */
            public List<TargetExportBean.Data.Process.Option> getOption() {
                // Lazily created. Options are written as repeated option elements in list order.
                if (option == null) {
                    option = new ArrayList<>();
                }
                return this.option;
            }

            /**
             * Obtient la valeur de la propriété processId.
             *
             * @return possible object is
             * {@link Long }
             */
            public Long getProcessId() {
                return processId;
            }

            /**
             * Définit la valeur de la propriété processId.
             *
             * @param value allowed object is
             *              {@link Long }
             */
            public void setProcessId(Long value) {
                this.processId = value;
            }

            /**
             * Obtient la valeur de la propriété recipe.
             *
             * @return possible object is
             * {@link String }
             */
            public String getRecipe() {
                return recipe;
            }

            /**
             * Définit la valeur de la propriété recipe.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setRecipe(String value) {
                this.recipe = value;
            }

            /**
             * Obtient la valeur de la propriété pipeline.
             *
             * @return possible object is
             * {@link String }
             */
            public String getPipeline() {
                return pipeline;
            }

            /**
             * Définit la valeur de la propriété pipeline.
             *
             * @param value allowed object is
             *              {@link String }
             */
            public void setPipeline(String value) {
                this.pipeline = value;
            }

            /**
             * Obtient la valeur de la propriété processDate.
             *
             * @return possible object is
             * {@link Date }
             */
            public Date getProcessDate() {
                return processDate;
            }

            /**
             * Définit la valeur de la propriété processDate.
             *
             * @param value allowed object is
             *              {@link Date }
             */
            public void setProcessDate(Date value) {
                this.processDate = value;
            }


            /**
             * <p>Classe Java pour anonymous complex type.
             * <p>
             * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
             * <p>
             * <pre>
             * &lt;complexType>
             *   &lt;complexContent>
             *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
             *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="value" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
             *       &lt;attribute name="default_value" type="{http://www.w3.org/2001/XMLSchema}string" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Option {

                /**
                 * name and value are flagged required; default_value is optional. All three stay
                 * strings.
                 */
                @XmlAttribute(name = "name", required = true)
                protected String name;
                @XmlAttribute(name = "value", required = true)
                protected String value;
                @XmlAttribute(name = "default_value")
                protected String defaultValue;

                /**
                 * Obtient la valeur de la propriété name.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getName() {
                    return name;
                }

                /**
                 * Définit la valeur de la propriété name.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setName(String value) {
                    this.name = value;
                }

                /**
                 * Obtient la valeur de la propriété value.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getValue() {
                    return value;
                }

                /**
                 * Définit la valeur de la propriété value.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setValue(String value) {
                    this.value = value;
                }

                /**
                 * Obtient la valeur de la propriété defaultValue.
                 *
                 * @return possible object is
                 * {@link String }
                 */
                public String getDefaultValue() {
                    return defaultValue;
                }

                /**
                 * Définit la valeur de la propriété defaultValue.
                 *
                 * @param value allowed object is
                 *              {@link String }
                 */
                public void setDefaultValue(String value) {
                    this.defaultValue = value;
                }
            }
        }
    }

    /**
     * <p>Classe Java pour extensionTypeEnum.
     * <p>
     * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
     * <p>
     * <pre>
     * &lt;simpleType name="extensionTypeEnum">
     *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
     *     &lt;enumeration value="basic"/>
     *     &lt;enumeration value="image"/>
     *     &lt;enumeration value="table"/>
     *     &lt;enumeration value="binarytable"/>
     *     &lt;enumeration value="bintable"/>
     *     &lt;enumeration value="asciitable"/>
     *     &lt;enumeration value="undefined"/>
     *     &lt;enumeration value="other"/>
     *   &lt;/restriction>
     * &lt;/simpleType>
     * </pre>
     */
    @XmlType(name = "extensionTypeEnum")
    @XmlEnum
    public static enum ExtensionTypeEnum {

        /**
         * Each XML spelling appears twice, in XmlEnumValue for JAXB and in the constructor
         * argument for value() and fromValue(), and both must change together. BINARY_TABLE and
         * BIN_TABLE are distinct constants, so the spelling read is the spelling written back.
         */
        @XmlEnumValue("basic")
        BASIC("basic"),
        @XmlEnumValue("image")
        IMAGE("image"),
        @XmlEnumValue("table")
        TABLE("table"),
        @XmlEnumValue("binarytable")
        BINARY_TABLE("binarytable"),
        @XmlEnumValue("bintable")
        BIN_TABLE("bintable"),
        @XmlEnumValue("asciitable")
        ASCII_TABLE("asciitable"),
        @XmlEnumValue("undefined")
        UNDEFINED("undefined"),
        @XmlEnumValue("other")
        OTHER("other");
        private final String value;

        ExtensionTypeEnum(String v) {
            value = v;
        }

        /**
         * Returns the XML spelling; for example, BIN_TABLE.value() is "bintable" while name() is
         * "BIN_TABLE".
         */
        public String value() {
            return value;
        }

        /**
         * A linear scan with an exact, case-sensitive match: "image" gives IMAGE, but "IMAGE"
         * throws. An unknown or null v throws IllegalArgumentException with v as its message.
         */
        public static TargetExportBean.ExtensionTypeEnum fromValue(String v) {
            TargetExportBean.ExtensionTypeEnum[] constants = TargetExportBean.ExtensionTypeEnum.values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                TargetExportBean.ExtensionTypeEnum c = constants[i];
                if (c.value.equals(v)) {
                    return c;
                }
            }

            throw new IllegalArgumentException(v);
        }

    }


    /**
     * <p>Classe Java pour dataTypeEnum.
     * <p>
     * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
     * <p>
     * <pre>
     * &lt;simpleType name="dataTypeEnum">
     *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
     *     &lt;enumeration value="raw"/>
     *     &lt;enumeration value="reduced"/>
     *   &lt;/restriction>
     * &lt;/simpleType>
     * </pre>
     */
    @XmlType(name = "dataTypeEnum")
    @XmlEnum
    public static enum DataTypeEnum {

        /**
         * Only "raw" and "reduced" map to constants. As with ExtensionTypeEnum, each spelling is
         * held in both XmlEnumValue and the constructor argument.
         */
        @XmlEnumValue("raw")
        RAW("raw"),
        @XmlEnumValue("reduced")
        REDUCED("reduced");
        private final String value;

        DataTypeEnum(String v) {
            value = v;
        }

        public String value() {
            return value;
        }

        /**
         * Same matching as ExtensionTypeEnum.fromValue: "raw" gives RAW, while "Raw" or null
         * throws IllegalArgumentException.
         */
        public static TargetExportBean.DataTypeEnum fromValue(String v) {
            TargetExportBean.DataTypeEnum[] constants = TargetExportBean.DataTypeEnum.values();
            int count = constants.length;

            for (int i = 0; i < count; ++i) {
                TargetExportBean.DataTypeEnum c = constants[i];
                if (c.value.equals(v)) {
                    return c;
                }
            }

            throw new IllegalArgumentException(v);
        }

    }


    /**
     * <p>Classe Java pour instrumentEnum.
     * <p>
     * <p>Le fragment de schéma suivant indique le contenu attendu figurant dans cette classe.
     * <p>
     * <pre>
     * &lt;simpleType name="instrumentEnum">
     *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
     *     &lt;enumeration value="IRDIS"/>
     *     &lt;enumeration value="IFS"/>
     *     &lt;enumeration value="SPHERE"/>
     *     &lt;enumeration value="ZIMPOL"/>
     *     &lt;enumeration value="GPI"/>
     *   &lt;/restriction>
     * &lt;/simpleType>
     * </pre>
     */
    @XmlType(name = "instrumentEnum")
    @XmlEnum
    public static enum InstrumentEnum {

        /**
         * There is no XmlEnumValue, so the constant names are the XML values; renaming a constant
         * changes the text accepted and written.
         */
        IRDIS,
        IFS,
        SPHERE,
        ZIMPOL,
        GPI;

        /**
         * Equals name(); for example, IFS gives "IFS".
         */
        public String value() {
            return name();
        }

        /**
         * Enum.valueOf is case-sensitive: "ZIMPOL" gives ZIMPOL, and "zimpol" throws
         * IllegalArgumentException. A null v throws NullPointerException, unlike the other
         * fromValue methods.
         */
        public static TargetExportBean.InstrumentEnum fromValue(String v) {
            return valueOf(v);
        }

    }

}
