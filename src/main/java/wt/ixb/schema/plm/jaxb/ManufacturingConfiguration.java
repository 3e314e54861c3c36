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
 * <p>Java class for Manufacturing_configuration complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Manufacturing_configuration", namespace = "urn:omg.org/plm20/informational/model", propOrder = {
    "isSolutionFor",
    "concernedOrganization"
})
@XmlSeeAlso({
    // This class is abstract, so one of these configuration kinds is chosen by the xsi:type on the
    // element.
    DatedConfiguration.class,
    LotConfiguration.class,
    SerialConfiguration.class
})
public abstract class ManufacturingConfiguration
    extends PLMObject
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Written as the ID of the referenced object rather than its content, so the target needs an
    // @XmlID property.
    @XmlElement(name = "Is_solution_for", namespace = "urn:omg.org/plm20/informational/model", required = true)
    @XmlIDREF
    @XmlSchemaType(name = "IDREF")
    protected Object isSolutionFor;
    // With @XmlList, all referenced IDs go into one Concerned_organization element, separated by
    // whitespace. For example, organizations with uids o1 and o2 give "o1 o2", and each entry must
    // have an @XmlID property.
    @XmlList
    @XmlElement(name = "Concerned_organization", namespace = "urn:omg.org/plm20/informational/model")
    @XmlIDREF
    @XmlSchemaType(name = "IDREFS")
    protected List<Object> concernedOrganization;

    /**
     * Gets the value of the isSolutionFor property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getIsSolutionFor() {
        return isSolutionFor;
    }

    /**
     * Sets the value of the isSolutionFor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setIsSolutionFor(Object value) {
        this.isSolutionFor = value;
    }

    /**
     * Gets the value of the concernedOrganization property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the concernedOrganization property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getConcernedOrganization().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Object }
     * 
     * 
     */
    public List<Object> getConcernedOrganization() {
        if (concernedOrganization == null) {
            concernedOrganization = new ArrayList<Object>();
        }
        return this.concernedOrganization;
    }

}
