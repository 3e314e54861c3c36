/*
 * Pairs an optional export configuration with an optional import configuration under one
 * configuration element. JAXB fills both fields directly, and propOrder writes the export element
 * before the import one.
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
@XmlType(name = "configuration", propOrder =
{
	"exportConfiguration",
	"importConfiguration"
})
public class Configuration
{

	@XmlElement
	protected ExportConfiguration exportConfiguration;
	@XmlElement
	protected ImportConfiguration importConfiguration;

	public ExportConfiguration getExportConfiguration()
	{
		return exportConfiguration;
	}

	public void setExportConfiguration(final ExportConfiguration value)
	{
		this.exportConfiguration = value;
	}

	// Returns null when the document had no importConfiguration element or nothing was set, so
	// callers must check it before reading its mapping file or schema name.
	public ImportConfiguration getImportConfiguration()
	{
		return importConfiguration;
	}

	public void setImportConfiguration(final ImportConfiguration value)
	{
		this.importConfiguration = value;
	}

}
