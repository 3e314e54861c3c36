/*
 * Holds one alias as two XML attributes, name and value, bound by JAXB through its fields; it has
 * no child elements.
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
@XmlType(name = "aliasType", propOrder =
{

})
public class AliasType
{

	// Null when the attribute is missing from the document; no default is applied.
	@XmlAttribute(name = "name")
	protected String name;
	@XmlAttribute(name = "value")
	protected String value;

	public String getName()
	{
		return name;
	}

	public void setName(final String value)
	{
		this.name = value;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(final String value)
	{
		this.value = value;
	}

}
