/*
 * Binds one named protocol inside Protocols, carrying the ApplicationExpImportHandler element
 * whose className is the only setting it holds. The name is an XML attribute and the handler is a
 * child element.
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
@XmlType(name = "protocol", propOrder =
{
	"applicationExpImportHandler"
})
public class Protocol
{

	@XmlAttribute(name = "name")
	protected String name;
	@XmlElement
	protected ApplicationExpImportHandler applicationExpImportHandler;

	public String getName()
	{
		return name;
	}

	public void setName(final String value)
	{
		this.name = value;
	}

	// Null when the element is absent, in which case no class name is available for this protocol.
	public ApplicationExpImportHandler getApplicationExpImportHandler()
	{
		return applicationExpImportHandler;
	}

	public void setApplicationExpImportHandler(final ApplicationExpImportHandler value)
	{
		this.applicationExpImportHandler = value;
	}

}
