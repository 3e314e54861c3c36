package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PLM_proxy_feature complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PLM_proxy_feature", namespace = "urn:omg.org/plm20/computational/query/proxy", propOrder = {
    "name"
})
@XmlSeeAlso({
    // This class is abstract, so the xsi:type of a feature element selects one of these typed
    // kinds. Name is required only in the schema and is not checked when marshalling.
    PLMReferenceFeature.class,
    PLMStringFeature.class,
    PLMIntFeature.class,
    PLMBooleanFeature.class,
    PLMDoubleFeature.class,
    PLMContainmentFeature.class
})
public abstract class PLMProxyFeature
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "Name", namespace = "urn:omg.org/plm20/computational/query/proxy", required = true)
    protected String name;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

}
