package wt.ixb.schema.plm.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Attribute_greater_than_predicate complex type of the PLM services schema, generated as far
 * as the other classes of this package name it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attribute_greater_than_predicate")
public class AttributeGreaterThanPredicate
    extends AttributePredicate
{

    private final static long serialVersionUID = 1L;

}
