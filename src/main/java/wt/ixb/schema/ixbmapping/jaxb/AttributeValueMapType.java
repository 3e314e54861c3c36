/*
 * Holds one from/to pair read from the XML attributes of an attributeValueMap element, bound by
 * JAXB through its fields.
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
@XmlType(name = "attributeValueMapType", propOrder =
{

})
public class AttributeValueMapType
{

	// Either field is null when its attribute is missing; nothing here checks that both are set.
	@XmlAttribute(name = "from")
	protected String from;
	@XmlAttribute(name = "to")
	protected String to;

	public String getFrom()
	{
		return from;
	}

	public void setFrom(final String value)
	{
		this.from = value;
	}

	public String getTo()
	{
		return to;
	}

	public void setTo(final String value)
	{
		this.to = value;
	}

}
