/*
 * Describes one format through three optional child elements: its exchange format, its
 * specification with schema location and version, and the JAXB settings holding a context path.
 * Each is read and written through the fields in propOrder sequence.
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
@XmlType(name = "definition", propOrder =
{
	"exchangeFormat",
	"specification",
	"jaxb"
})
public class Definition
{

	@XmlElement
	protected ExchangeFormat exchangeFormat;
	@XmlElement
	protected Specification specification;
	@XmlElement
	protected Jaxb jaxb;

	public ExchangeFormat getExchangeFormat()
	{
		return exchangeFormat;
	}

	public void setExchangeFormat(final ExchangeFormat value)
	{
		this.exchangeFormat = value;
	}

	public Specification getSpecification()
	{
		return specification;
	}

	public void setSpecification(final Specification value)
	{
		this.specification = value;
	}

	// Null when the jaxb element is missing, so callers that need the context path must check it
	// first.
	public Jaxb getJaxb()
	{
		return jaxb;
	}

	public void setJaxb(final Jaxb value)
	{
		this.jaxb = value;
	}

}
