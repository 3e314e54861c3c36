package wt.ixb.schema.multiformat.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly and marshalled in propOrder order. All three elements are required by
 * the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exportConfiguration", namespace = "http://www.ptc.com/windchill/multiformat", propOrder =
{
	"mappingFile",
	"schemaName",
	"defaultDataExchangeForm"
})
public class ExportConfiguration
{

	@XmlElement(namespace = "http://www.ptc.com/windchill/multiformat", required = true)
	protected String mappingFile;
	@XmlElement(namespace = "http://www.ptc.com/windchill/multiformat", required = true)
	protected String schemaName;
	// PART_21 is only the schema default. The getter and setter never apply it, so a bean built in
	// code holds null until it is set. A null field is omitted when marshalling.
	@XmlElement(namespace = "http://www.ptc.com/windchill/multiformat", required = true, defaultValue = "PART_21")
	@XmlSchemaType(name = "string")
	protected ExchangeFormat defaultDataExchangeForm;

	/**
	 * Gets the value of the mappingFile property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getMappingFile()
	{
		return mappingFile;
	}

	/**
	 * Sets the value of the mappingFile property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setMappingFile(final String value)
	{
		mappingFile = value;
	}

	/**
	 * Gets the value of the schemaName property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getSchemaName()
	{
		return schemaName;
	}

	/**
	 * Sets the value of the schemaName property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setSchemaName(final String value)
	{
		schemaName = value;
	}

	/**
	 * Gets the value of the defaultDataExchangeForm property.
	 *
	 * @return possible object is {@link ExchangeFormat }
	 *
	 */
	public ExchangeFormat getDefaultDataExchangeForm()
	{
		return defaultDataExchangeForm;
	}

	/**
	 * Sets the value of the defaultDataExchangeForm property.
	 *
	 * @param value
	 *            allowed object is {@link ExchangeFormat }
	 *
	 */
	public void setDefaultDataExchangeForm(final ExchangeFormat value)
	{
		defaultDataExchangeForm = value;
	}

}
