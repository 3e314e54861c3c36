package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Item_instance_relationship complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Item_instance_relationship", namespace = "urn:omg.org/plm20/informational/model", propOrder = {
    "related",
    "documentAssignment",
    "simplePropertyAssociation"
})
@XmlSeeAlso({
    // This class is abstract, so only these subclasses can be built from an
    // Item_instance_relationship element, and the xsi:type in the XML picks which one.
    SameTimeMachiningRelationship.class,
    ReplacedUsageRelationship.class,
    GeneralItemInstanceRelationship.class
})
public abstract class ItemInstanceRelationship
    extends PLMObject
    implements Serializable
{

    // Kept fixed for Java serialization compatibility across compatible changes.
    private final static long serialVersionUID = 1L;
    // This is marshalled as the ID of the referenced object, not as a nested copy. The value must
    // be an object whose class has an @XmlID property, such as the uid of PLMObject. On unmarshal
    // the ID is matched against objects in the same document.
    @XmlElement(name = "Related", namespace = "urn:omg.org/plm20/informational/model", required = true)
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object related;
    @XmlElement(name = "Document_assignment", namespace = "urn:omg.org/plm20/informational/model")
    protected List<DocumentAssignment> documentAssignment;
    @XmlElement(name = "Simple_property_association", namespace = "urn:omg.org/plm20/informational/model")
    protected List<SimplePropertyAssociation> simplePropertyAssociation;

    /**
     * Gets the value of the related property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getRelated() {
        return related;
    }

    /**
     * Sets the value of the related property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setRelated(Object value) {
        this.related = value;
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
        // Created lazily like the other list getters, so this never returns null.
        if (documentAssignment == null) {
            documentAssignment = new ArrayList<DocumentAssignment>();
        }
        return this.documentAssignment;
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
