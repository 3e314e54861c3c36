/*
 * Abstract JAXB type for Predicate in the query/generic namespace, with no fields and no base
 * class other than Serializable. Its @XmlSeeAlso list makes the concrete predicate classes known
 * to JAXB.
 */
package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Predicate complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Predicate", namespace = "urn:omg.org/plm20/computational/query/generic")
@XmlSeeAlso({
    // An element declared as Predicate is bound as one of these classes.
    IdentifierPredicate.class,
    SortPredicate.class,
    StringSelectPredicate.class,
    RelationshipPredicate.class,
    AlternativePredicate.class,
    TypePredicate.class,
    AttributePredicate.class
})
public abstract class Predicate
    implements Serializable
{

    private final static long serialVersionUID = 1L;

}
