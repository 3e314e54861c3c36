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
 * <p>Java class for Property_value complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Property_value", namespace = "urn:omg.org/plm20/informational/model", propOrder = {
    "valueName",
    "propertyValueRepresentation"
})
@XmlSeeAlso({
    // These are the subtypes JAXB can bind through xsi:type when the declared type is this
    // abstract class. An instance of a subtype not listed here cannot be bound.
    ValueList.class,
    StringValue.class,
    ValueWithUnit.class
})
public abstract class PropertyValue
    extends PLMRootObject
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // The required flag applies to the schema only. A null name is omitted on marshal, not
    // rejected.
    @XmlElement(name = "Value_name", namespace = "urn:omg.org/plm20/informational/model", required = true)
    protected String valueName;
    @XmlElement(name = "Property_value_representation", namespace = "urn:omg.org/plm20/informational/model")
    protected List<PropertyValueRepresentation> propertyValueRepresentation;

    /**
     * Gets the value of the valueName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getValueName() {
        return valueName;
    }

    /**
     * Sets the value of the valueName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setValueName(String value) {
        this.valueName = value;
    }

    /**
     * Gets the value of the propertyValueRepresentation property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the propertyValueRepresentation property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getPropertyValueRepresentation().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link PropertyValueRepresentation }
     * 
     * 
     */
    public List<PropertyValueRepresentation> getPropertyValueRepresentation() {
        // The list is created lazily, so callers can add to it directly and the getter never
        // returns null.
        if (propertyValueRepresentation == null) {
            propertyValueRepresentation = new ArrayList<PropertyValueRepresentation>();
        }
        return this.propertyValueRepresentation;
    }

}
