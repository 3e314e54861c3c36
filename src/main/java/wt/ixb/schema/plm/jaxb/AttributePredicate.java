package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Abstract base for attribute comparisons. Name and value are both required strings, written in
 * propOrder order. The concrete comparison is decided by the subclass, not by a field here.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attribute_predicate", namespace = "urn:omg.org/plm20/computational/query/generic", propOrder =
{
	"attributeName",
	"attributeValue"
})
@XmlSeeAlso(
{
	// JAXB binds these subclasses when only this base type is known. A new predicate subclass must
	// be added here to be recognised through this type.
	AttributeLessThanPredicate.class,
	AttributePatternPredicate.class,
	AttributeGreaterThanPredicate.class,
	AttributeEqualsPredicate.class
})
public abstract class AttributePredicate extends Predicate implements Serializable
{

	private static final long serialVersionUID = 1L;
	@XmlElement(name = "Attribute_name", namespace = "urn:omg.org/plm20/computational/query/generic", required = true)
	protected String attributeName;
	@XmlElement(name = "Attribute_value", namespace = "urn:omg.org/plm20/computational/query/generic", required = true)
	protected String attributeValue;

	/**
	 * Gets the value of the attributeName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getAttributeName()
	{
		return attributeName;
	}

	/**
	 * Sets the value of the attributeName property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setAttributeName(final String value)
	{
		attributeName = value;
	}

	/**
	 * Gets the value of the attributeValue property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getAttributeValue()
	{
		return attributeValue;
	}

	/**
	 * Sets the value of the attributeValue property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setAttributeValue(final String value)
	{
		attributeValue = value;
	}

}
