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
 * <p>Java class for Value_with_unit complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Value_with_unit", namespace = "urn:omg.org/plm20/informational/model", propOrder = {
    "unitComponent",
    "significantDigits"
})
@XmlSeeAlso({
    // These subtypes are bound through xsi:type. This class is itself reached from the list in
    // PropertyValue.
    ValueRange.class,
    NumericalValue.class,
    ValueLimit.class
})
public abstract class ValueWithUnit
    extends PropertyValue
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // These elements are written after the inherited Value_name and representation elements. Only
    // the unit object's ID is written, so it must carry an XmlID value and resolve against the
    // same document on read.
    @XmlElement(name = "Unit_component", namespace = "urn:omg.org/plm20/informational/model")
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object unitComponent;
    // Null means the element is omitted. The setter performs no range check on the value.
    @XmlElement(name = "Significant_digits", namespace = "urn:omg.org/plm20/informational/model")
    protected Integer significantDigits;

    /**
     * Gets the value of the unitComponent property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getUnitComponent() {
        return unitComponent;
    }

    /**
     * Sets the value of the unitComponent property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setUnitComponent(Object value) {
        this.unitComponent = value;
    }

    /**
     * Gets the value of the significantDigits property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSignificantDigits() {
        return significantDigits;
    }

    /**
     * Sets the value of the significantDigits property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSignificantDigits(Integer value) {
        this.significantDigits = value;
    }

}
