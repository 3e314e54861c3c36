package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Item_instance complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Item_instance", namespace = "urn:omg.org/plm20/informational/model", propOrder = {
    "description",
    "id",
    "documentAssignment",
    "aliasIdentification",
    "itemInstanceRelationship",
    "configuration",
    "manufacturingConfiguration",
    "simplePropertyAssociation"
})
@XmlSeeAlso({
    // Because this class is abstract, JAXB can only build one of these listed subclasses for an
    // Item_instance element, picked by its xsi:type. A subtype left out of this list is unknown to
    // a context built from the base type alone.
    SingleInstance.class,
    QuantifiedInstance.class,
    SelectedInstance.class,
    SpecifiedInstance.class
})
public abstract class ItemInstance
    extends PLMObject
    implements Serializable
{

    // Kept fixed so that serialized instances stay readable after compatible field changes.
    // Changing it makes older serialized streams fail to load.
    private final static long serialVersionUID = 1L;
    // With FIELD access, JAXB reads and writes these fields directly and never calls the accessors
    // below, so logic added to a getter or setter is skipped when marshalling. The propOrder above
    // must name every bound field by its Java name, and renaming one without updating it stops the
    // JAXB context from being built.
    @XmlElement(name = "Description", namespace = "urn:omg.org/plm20/informational/model")
    protected TranslatableString description;
    // required only shapes the schema. JAXB does not check it while marshalling without a schema,
    // so a null id simply leaves out the Id element.
    @XmlElement(name = "Id", namespace = "urn:omg.org/plm20/informational/model", required = true)
    protected String id;
    // Each list stays null until its getter creates it or unmarshalling finds at least one
    // matching element. A null list and an empty list both marshal to no elements at all.
    @XmlElement(name = "Document_assignment", namespace = "urn:omg.org/plm20/informational/model")
    protected List<DocumentAssignment> documentAssignment;
    @XmlElement(name = "Alias_identification", namespace = "urn:omg.org/plm20/informational/model")
    protected List<AliasIdentification> aliasIdentification;
    @XmlElement(name = "Item_instance_relationship", namespace = "urn:omg.org/plm20/informational/model")
    protected List<ItemInstanceRelationship> itemInstanceRelationship;
    @XmlElement(name = "Configuration", namespace = "urn:omg.org/plm20/informational/model")
    protected List<Configuration> configuration;
    @XmlElement(name = "Manufacturing_configuration", namespace = "urn:omg.org/plm20/informational/model")
    protected List<ManufacturingConfiguration> manufacturingConfiguration;
    @XmlElement(name = "Simple_property_association", namespace = "urn:omg.org/plm20/informational/model")
    protected List<SimplePropertyAssociation> simplePropertyAssociation;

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
        // Never returns null. The first call creates an empty list and keeps it, so later calls
        // and JAXB all see that same list, and items are written in list order.
        if (documentAssignment == null) {
            documentAssignment = new ArrayList<DocumentAssignment>();
        }
        return this.documentAssignment;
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
        // Created lazily like the document assignments, so callers can add to it without a null
        // check.
        if (aliasIdentification == null) {
            aliasIdentification = new ArrayList<AliasIdentification>();
        }
        return this.aliasIdentification;
    }

    /**
     * Gets the value of the itemInstanceRelationship property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the itemInstanceRelationship property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getItemInstanceRelationship().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ItemInstanceRelationship }
     * 
     * 
     */
    public List<ItemInstanceRelationship> getItemInstanceRelationship() {
        if (itemInstanceRelationship == null) {
            itemInstanceRelationship = new ArrayList<ItemInstanceRelationship>();
        }
        return this.itemInstanceRelationship;
    }

    /**
     * Gets the value of the configuration property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the configuration property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getConfiguration().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Configuration }
     * 
     * 
     */
    public List<Configuration> getConfiguration() {
        if (configuration == null) {
            configuration = new ArrayList<Configuration>();
        }
        return this.configuration;
    }

    /**
     * Gets the value of the manufacturingConfiguration property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the manufacturingConfiguration property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getManufacturingConfiguration().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link ManufacturingConfiguration }
     * 
     * 
     */
    public List<ManufacturingConfiguration> getManufacturingConfiguration() {
        if (manufacturingConfiguration == null) {
            manufacturingConfiguration = new ArrayList<ManufacturingConfiguration>();
        }
        return this.manufacturingConfiguration;
    }

    /**
     * Gets the value of the simplePropertyAssociation property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the simplePropertyAssociation property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getSimplePropertyAssociation().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link SimplePropertyAssociation }
     * 
     * 
     */
    public List<SimplePropertyAssociation> getSimplePropertyAssociation() {
        if (simplePropertyAssociation == null) {
            simplePropertyAssociation = new ArrayList<SimplePropertyAssociation>();
        }
        return this.simplePropertyAssociation;
    }

}
