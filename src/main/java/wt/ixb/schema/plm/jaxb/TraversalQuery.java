package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Traversal_query complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Traversal_query", namespace = "urn:omg.org/plm20/computational/query/pdtnet", propOrder = {
    "uid",
    "opaqueServerData"
})
@XmlSeeAlso({
    // These subtypes are bound through xsi:type; one not listed here cannot be bound.
    ProductTraversalQuery.class,
    ECOTraversalQuery.class,
    DocumentTraversalQuery.class,
    ItemTraversalQuery.class,
    ECRTraversalQuery.class
})
public abstract class TraversalQuery
    extends PdtnetQuery
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // No name is given, so the element name is taken from the field name. Renaming the field
    // changes the XML.
    @XmlElement(namespace = "urn:omg.org/plm20/computational/query/pdtnet", required = true)
    protected String uid;
    // The bytes are written as base64 text. The getter and setter hand over the array itself, so
    // changing it afterwards changes this object.
    @XmlElement(name = "opaque_server_data", namespace = "urn:omg.org/plm20/computational/query/pdtnet")
    protected byte[] opaqueServerData;

    /**
     * Gets the value of the uid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUid() {
        return uid;
    }

    /**
     * Sets the value of the uid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUid(String value) {
        this.uid = value;
    }

    /**
     * Gets the value of the opaqueServerData property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getOpaqueServerData() {
        return opaqueServerData;
    }

    /**
     * Sets the value of the opaqueServerData property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setOpaqueServerData(byte[] value) {
        this.opaqueServerData = value;
    }

}
