package wt.ixb.schema.multiformat.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the multiformat schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "applicationExpImportHandler", propOrder =
{
	"className"
})
public class ApplicationExpImportHandler
{

	@XmlElement
	protected String className;

	public String getClassName()
	{
		return className;
	}

	public void setClassName(final String value)
	{
		this.className = value;
	}

}
