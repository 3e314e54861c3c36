/*
 * Holds a path attribute and a referenceTo child element, bound by JAXB through its fields.
 */
package wt.ixb.schema.ixbmapping.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the ixb mapping schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "subValueReferenceType", propOrder =
{
	"referenceTo"
})
public class SubValueReferenceType
{

	@XmlAttribute(name = "path")
	protected String path;
	@XmlElement
	protected ReferenceToType referenceTo;

	public String getPath()
	{
		return path;
	}

	public void setPath(final String value)
	{
		this.path = value;
	}

	// Null when the document has no referenceTo child; the getter does not create one on demand,
	// unlike the list getters of these types.
	public ReferenceToType getReferenceTo()
	{
		return referenceTo;
	}

	public void setReferenceTo(final ReferenceToType value)
	{
		this.referenceTo = value;
	}

}
