package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Property complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Property", namespace = "urn:omg.org/plm20/informational/model", propOrder = {
    "allowedUnit",
    "description",
    "propertySource",
    "id",
    "versionId",
    "aliasIdentification",
    "documentAssignment",
    "propertyRelationship"
})
@XmlSeeAlso({
    // Registers the concrete subtypes with JAXB, so a context built from this class can bind them
    // through xsi:type. A subtype missing from this list cannot be marshalled or unmarshalled as a
    // Property.
    QualityProperty.class,
    MaterialProperty.class,
    MassProperty.class,
    RecyclabilityProperty.class,
    CostProperty.class,
    GeneralProperty.class,
    DurationProperty.class
})
public abstract class Property
    extends PLMRootObject
    implements Serializable
{

    // Changing this value makes previously serialized instances fail to deserialize.
    private final static long serialVersionUID = 1L;
    // The list is written as one element whose text is the whitespace-separated IDs, not as one
    // element per unit. Every object added must carry an XmlID value, and on unmarshal each ID is
    // resolved against objects in the same document.
    @XmlList
    @XmlElement(name = "Allowed_unit", namespace = "urn:omg.org/plm20/informational/model")
    @XmlIDREF
    @XmlSchemaType(name = "IDREFS")
    protected List<Object> allowedUnit;
    @XmlElement(name = "Description", namespace = "urn:omg.org/plm20/informational/model")
    protected TranslatableString description;
    // Any object with an XmlID can be placed here, but only its ID is written. The object must
    // also appear elsewhere in the same document for the reference to resolve when read back.
    @XmlElement(name = "Property_source", namespace = "urn:omg.org/plm20/informational/model")
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object propertySource;
    // The required flag only shapes the schema and JAXB does not enforce it. A null id is left out
    // of the output rather than rejected.
    @XmlElement(name = "Id", namespace = "urn:omg.org/plm20/informational/model", required = true)
    protected String id;
    @XmlElement(name = "Version_id", namespace = "urn:omg.org/plm20/informational/model")
    protected String versionId;
    @XmlElement(name = "Alias_identification", namespace = "urn:omg.org/plm20/informational/model")
    protected List<AliasIdentification> aliasIdentification;
    @XmlElement(name = "Document_assignment", namespace = "urn:omg.org/plm20/informational/model")
    protected List<DocumentAssignment> documentAssignment;
    @XmlElement(name = "Property_relationship", namespace = "urn:omg.org/plm20/informational/model")
    protected List<PropertyRelationship> propertyRelationship;

    /**
     * Gets the value of the allowedUnit property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the allowedUnit property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAllowedUnit().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     */
    public List<Object> getAllowedUnit() {
        // The list is created on first access, so the getter never returns null. An empty list and
        // a null field both marshal to no elements.
        if (allowedUnit == null) {
            allowedUnit = new ArrayList<Object>();
        }
        return this.allowedUnit;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link TranslatableString }
     *     
     */
    public TranslatableString getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link TranslatableString }
     *     
     */
    public void setDescription(TranslatableString value) {
        this.description = value;
    }

    /**
     * Gets the value of the propertySource property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getPropertySource() {
        return propertySource;
    }

    /**
     * Sets the value of the propertySource property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setPropertySource(Object value) {
        this.propertySource = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the versionId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * Sets the value of the versionId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersionId(String value) {
        this.versionId = value;
    }

    /**
     * Gets the value of the aliasIdentification property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the aliasIdentification property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAliasIdentification().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link AliasIdentification }
     * 
     * 
     */
    public List<AliasIdentification> getAliasIdentification() {
        // This uses the same lazy creation as the other list getters. The returned list is the
        // field itself, so edits to it change this object.
        if (aliasIdentification == null) {
            aliasIdentification = new ArrayList<AliasIdentification>();
        }
        return this.aliasIdentification;
    }

    /**
     * Gets the value of the documentAssignment property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the documentAssignment property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getDocumentAssignment().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link DocumentAssignment }
     * 
     * 
     */
    public List<DocumentAssignment> getDocumentAssignment() {
        if (documentAssignment == null) {
            documentAssignment = new ArrayList<DocumentAssignment>();
        }
        return this.documentAssignment;
    }

    /**
     * Gets the value of the propertyRelationship property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertyRelationship property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPropertyRelationship().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link PropertyRelationship }
     * 
     * 
     */
    public List<PropertyRelationship> getPropertyRelationship() {
        if (propertyRelationship == null) {
            propertyRelationship = new ArrayList<PropertyRelationship>();
        }
        return this.propertyRelationship;
    }

}
