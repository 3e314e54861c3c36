package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PLM_exception complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PLM_exception", namespace = "urn:omg.org/plm20/computational/core", propOrder = {
    "message",
    "linkedException"
})
@XmlSeeAlso({
    // Unlike most types here, this class is not abstract, so a plain PLM_exception unmarshals to
    // it directly. The listed subclasses are chosen by xsi:type.
    AuthenticationException.class,
    UnsupportedPatternException.class,
    UnsupportedQueryException.class,
    UnsupportedOperationException.class,
    InvalidObjectUidException.class,
    AuthorizationException.class,
    InvalidSessionIdException.class
})
public class PLMException
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Required in the schema only, since JAXB does not enforce it at runtime.
    @XmlElement(name = "Message", namespace = "urn:omg.org/plm20/computational/core", required = true)
    protected String message;
    // Nests another exception of the same type, forming a chain that ends where this is null. This
    // is XML data, not a Java Throwable, so it cannot be thrown.
    @XmlElement(name = "Linked_exception", namespace = "urn:omg.org/plm20/computational/core")
    protected PLMException linkedException;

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
     * Gets the value of the linkedException property.
     * 
     * @return
     *     possible object is
     *     {@link PLMException }
     *     
     */
    public PLMException getLinkedException() {
        return linkedException;
    }

    /**
     * Sets the value of the linkedException property.
     * 
     * @param value
     *     allowed object is
     *     {@link PLMException }
     *     
     */
    public void setLinkedException(PLMException value) {
        this.linkedException = value;
    }

}
