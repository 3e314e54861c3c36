/*
 * Abstract JAXB-bound base for the Utility_query type, with no elements of its own. It sits
 * between PLMQuery and the utility query kinds.
 */
package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Utility_query complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Utility_query", namespace = "urn:omg.org/plm20/computational/query/utility")
@XmlSeeAlso({
    // ConcatenatableQuery is listed here, and SpecificQuery extends it, so specific queries reach
    // PLMQuery through this class.
    BatchQuery.class,
    ConditionalQuery.class,
    RecursiveQuery.class,
    ConcatenatableQuery.class
})
public abstract class UtilityQuery
    extends PLMQuery
    implements Serializable
{

    private final static long serialVersionUID = 1L;

}
