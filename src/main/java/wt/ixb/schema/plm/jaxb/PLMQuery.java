/*
 * Abstract JAXB base for the PLM_query type in the computational/core namespace; it declares no
 * fields.
 */
package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PLM_query complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PLM_query", namespace = "urn:omg.org/plm20/computational/core")
@XmlSeeAlso({
    // These subclasses carry the actual query content.
    LocationPath.class,
    PdtnetQuery.class,
    XPath.class,
    UtilityQuery.class
})
public abstract class PLMQuery
    implements Serializable
{

    private final static long serialVersionUID = 1L;

}
