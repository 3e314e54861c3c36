/*
 * Holds the two import settings, a mapping file and a schema name, as plain string elements that
 * JAXB fills through the fields. Configuration reaches it through its importConfiguration field.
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
@XmlType(name = "importConfiguration", propOrder =
{
	"mappingFile",
	"schemaName"
})
public class ImportConfiguration
{

	// Stored as given, with no check that it names an existing file; it is null when the element
	// is absent.
	@XmlElement
	protected String mappingFile;
	@XmlElement
	protected String schemaName;

	public String getMappingFile()
	{
		return mappingFile;
	}

	public void setMappingFile(final String value)
	{
		this.mappingFile = value;
	}

	public String getSchemaName()
	{
		return schemaName;
	}

	public void setSchemaName(final String value)
	{
		this.schemaName = value;
	}

}
