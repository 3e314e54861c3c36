/*
 * Holds one elementMapping entry bound by JAXB through its fields: an element, then addToElement,
 * then elementExceptions, each a single child that is null when absent.
 */
package wt.ixb.schema.ixbmapping.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the ixb mapping schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "elementMappingType", propOrder =
{
	"element",
	"addToElement",
	"elementExceptions"
})
public class ElementMappingType
{

	// Unlike the list-valued types, these single children are not created on demand: a getter
	// returns null when the document lacks the child, so callers check before use.
	@XmlElement
	protected ElementType element;
	@XmlElement
	protected AddToElementType addToElement;
	@XmlElement
	protected ElementExceptionsType elementExceptions;

	public ElementType getElement()
	{
		return element;
	}

	public void setElement(final ElementType value)
	{
		this.element = value;
	}

	public AddToElementType getAddToElement()
	{
		return addToElement;
	}

	public void setAddToElement(final AddToElementType value)
	{
		this.addToElement = value;
	}

	public ElementExceptionsType getElementExceptions()
	{
		return elementExceptions;
	}

	public void setElementExceptions(final ElementExceptionsType value)
	{
		this.elementExceptions = value;
	}

}
