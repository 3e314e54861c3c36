/*
 * Binds one named format entry from the root list, joining its definition, its list of protocols
 * and its import and export configuration. The name is an XML attribute, while the three children
 * follow propOrder. Reaching a Protocol or an ImportConfiguration goes through this object, and
 * any of its three children may be null.
 */
package wt.ixb.schema.multiformat.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the multiformat schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "format", propOrder =
{
	"definition",
	"protocols",
	"configuration"
})
public class Format
{

	// An attribute outside propOrder; nothing in this class checks that names in the root list are
	// unique or non-null.
	@XmlAttribute(name = "name")
	protected String name;
	@XmlElement
	protected Definition definition;
	@XmlElement
	protected Protocols protocols;
	@XmlElement
	protected Configuration configuration;

	public String getName()
	{
		return name;
	}

	public void setName(final String value)
	{
		this.name = value;
	}

	public Definition getDefinition()
	{
		return definition;
	}

	public void setDefinition(final Definition value)
	{
		this.definition = value;
	}

	public Protocols getProtocols()
	{
		return protocols;
	}

	public void setProtocols(final Protocols value)
	{
		this.protocols = value;
	}

	public Configuration getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration(final Configuration value)
	{
		this.configuration = value;
	}

}
