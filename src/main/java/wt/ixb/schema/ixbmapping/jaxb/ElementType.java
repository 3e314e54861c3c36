/*
 * Holds one element entry bound by JAXB through its fields: a name from an XML attribute and a
 * list of attribute children.
 */
package wt.ixb.schema.ixbmapping.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the ixb mapping schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "elementType", propOrder =
{
	"attribute"
})
public class ElementType
{

	@XmlAttribute(name = "name")
	protected String name;
	@XmlElement
	protected List<AttributeType> attribute;

	public String getName()
	{
		return name;
	}

	public void setName(final String value)
	{
		this.name = value;
	}

	// Created empty on first call and returned live; entries are added to it directly, as there is
	// no setter.
	public List<AttributeType> getAttribute()
	{
		if (attribute == null)
		{
			attribute = new ArrayList<AttributeType>();
		}
		return attribute;
	}

}
