package wt.ixb.schema.multiformat.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the multiformat schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "jaxb", propOrder =
{
	"contextPath"
})
public class Jaxb
{

	@XmlElement
	protected String contextPath;

	public String getContextPath()
	{
		return contextPath;
	}

	public void setContextPath(final String value)
	{
		this.contextPath = value;
	}

}
