/*
 * Lists the three exchange formats; value and fromValue use the constant names as the XML text, so
 * an unknown name throws IllegalArgumentException.
 */
package wt.ixb.schema.multiformat.jaxb;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "exchangeFormat", namespace = "http://www.ptc.com/windchill/multiformat")
@XmlEnum
public enum ExchangeFormat
{

	PART_21,
	PART_28,
	BO_XML;

	public String value()
	{
		return name();
	}

	public static ExchangeFormat fromValue(final String v)
	{
		return valueOf(v);
	}

}
