/*
 * Abstract JAXB type for Pdtnet_query in the query/pdtnet namespace. It extends PLMQuery, adds no
 * fields, and through @XmlSeeAlso brings its query subclasses into a context built from PLMQuery.
 */
package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Pdtnet_query complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Pdtnet_query", namespace = "urn:omg.org/plm20/computational/query/pdtnet")
@XmlSeeAlso({
    // These subclasses hold the query details.
    ProductSelectionQuery.class,
    ECRSelectionQuery.class,
    ItemSelectionQuery.class,
    DocumentSelectionQuery.class,
    TraversalQuery.class,
    ECOSelectionQuery.class,
    GeneralDetailQuery.class
})
public abstract class PdtnetQuery
    extends PLMQuery
    implements Serializable
{

    private final static long serialVersionUID = 1L;

}
