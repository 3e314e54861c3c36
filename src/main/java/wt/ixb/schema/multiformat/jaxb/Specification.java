/*
 * Records where a format's schema lives and its version as two string elements. JAXB fills them
 * through the fields and writes them in propOrder order; Definition holds this object.
 */
package wt.ixb.schema.multiformat.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the multiformat schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "specification", propOrder =
{
	"schemaLocation",
	"version"
})
public class Specification
{

	@XmlElement
	protected String schemaLocation;
	@XmlElement
	protected String version;

	public String getSchemaLocation()
	{
		return schemaLocation;
	}

	public void setSchemaLocation(final String value)
	{
		this.schemaLocation = value;
	}

	// Kept as an unparsed string, so no ordering or comparison of versions happens here; it is
	// null when the element is absent.
	public String getVersion()
	{
		return version;
	}

	public void setVersion(final String value)
	{
		this.version = value;
	}

}
