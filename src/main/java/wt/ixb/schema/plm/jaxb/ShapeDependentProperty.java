package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Shape_dependent_property complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Shape_dependent_property", namespace = "urn:omg.org/plm20/informational/model", propOrder = {
    "description",
    "valueDetermination",
    "describedElement",
    "isDefinedIn"
})
@XmlSeeAlso({
    // These are the subtypes bound through xsi:type when the declared type is this abstract class.
    // A subtype left out here cannot be bound.
    CentreOfMass.class,
    GeneralShapeDependentProperty.class,
    MomentsOfInertia.class
})
public abstract class ShapeDependentProperty
    extends PLMRootObject
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "Description", namespace = "urn:omg.org/plm20/informational/model")
    protected TranslatableString description;
    @XmlElement(name = "Value_determination", namespace = "urn:omg.org/plm20/informational/model")
    protected String valueDetermination;
    // Only the referenced object's ID is written, so that object must carry an XmlID value, and on
    // read the ID is resolved against objects in the same document. The required flag is not
    // enforced at runtime, so a null reference is simply omitted.
    @XmlElement(name = "Described_element", namespace = "urn:omg.org/plm20/informational/model", required = true)
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object describedElement;
    // This is an optional reference that follows the same ID rules as describedElement.
    @XmlElement(name = "Is_defined_in", namespace = "urn:omg.org/plm20/informational/model")
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object isDefinedIn;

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
     * Gets the value of the valueDetermination property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValueDetermination() {
        return valueDetermination;
    }

    /**
     * Sets the value of the valueDetermination property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValueDetermination(String value) {
        this.valueDetermination = value;
    }

    /**
     * Gets the value of the describedElement property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getDescribedElement() {
        return describedElement;
    }

    /**
     * Sets the value of the describedElement property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setDescribedElement(Object value) {
        // Any object is accepted here, since the type is not checked. Only its ID is used when
        // marshalling.
        this.describedElement = value;
    }

    /**
     * Gets the value of the isDefinedIn property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getIsDefinedIn() {
        return isDefinedIn;
    }

    /**
     * Sets the value of the isDefinedIn property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setIsDefinedIn(Object value) {
        this.isDefinedIn = value;
    }

}
