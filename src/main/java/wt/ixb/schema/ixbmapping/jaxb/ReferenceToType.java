/*
 * Holds a referenceTo target as two XML attributes, element and path, bound by JAXB through its
 * fields.
 */
package wt.ixb.schema.ixbmapping.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the ixb mapping schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referenceToType", propOrder =
{

})
public class ReferenceToType
{

	@XmlAttribute(name = "element")
	protected String element;
	// Kept as the raw string from the document; nothing here parses or checks it, and it is null
	// when missing.
	@XmlAttribute(name = "path")
	protected String path;

	public String getElement()
	{
		return element;
	}

	public void setElement(final String value)
	{
		this.element = value;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(final String value)
	{
		this.path = value;
	}

}
