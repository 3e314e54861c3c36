/*
 * The root element of the multiformat document, holding the repeatable format entries.
 * Unmarshalling a document yields this object, and its list leads to each Format.
 */
package wt.ixb.schema.multiformat.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the multiformat schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dataExchangeFormats", propOrder =
{
	"format"
})
@XmlRootElement(name = "dataExchangeFormats")
public class DataExchangeFormats
{

	@XmlElement
	protected List<Format> format;

	public List<Format> getFormat()
	{
		// The list is built on first access, so an empty document gives an empty list, never null.
		if (format == null)
		{
			format = new ArrayList<Format>();
		}
		return format;
	}

}
