package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PLM_processing_information complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PLM_processing_information", namespace = "urn:omg.org/plm20/computational/core", propOrder = {
    "message",
    "objectUid"
})
@XmlSeeAlso({
    // This class is not abstract, so a plain PLM_processing_information unmarshals here. The
    // listed subclasses are picked by xsi:type.
    ObjectChangedInformation.class,
    ObjectNotWrittenInformation.class,
    AdditionalObjectDeletedInformation.class,
    ObjectNotDeletedInformation.class,
    AdditionalObjectWrittenInformation.class
})
public class PLMProcessingInformation
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(name = "Message", namespace = "urn:omg.org/plm20/computational/core")
    protected String message;
    // Object_uid is a plain string, not an IDREF. It is never resolved to an object and need not
    // match a uid in the same document, while Message may be absent entirely.
    @XmlElement(name = "Object_uid", namespace = "urn:omg.org/plm20/computational/core", required = true)
    protected String objectUid;

    /**
     * Gets the value of the message property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the value of the message property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * Gets the value of the objectUid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getObjectUid() {
        return objectUid;
    }

    /**
     * Sets the value of the objectUid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setObjectUid(String value) {
        this.objectUid = value;
    }

}
