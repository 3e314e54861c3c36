/*
 * Binds one value reference: a path carried as an XML attribute, an optional referenceTo element
 * and a repeatable list of sub value references. JAXB reads and writes these through the fields in
 * the propOrder sequence.
 */
package wt.ixb.schema.ixbmapping.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the ixb mapping schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueReferenceType", propOrder =
{
	"referenceTo",
	"subValueReference"
})
public class ValueReferenceType
{

	// This is an attribute, so it is not part of propOrder; it is null when the attribute is
	// absent.
	@XmlAttribute(name = "path")
	protected String path;
	@XmlElement
	protected ReferenceToType referenceTo;
	@XmlElement
	protected List<SubValueReferenceType> subValueReference;

	public String getPath()
	{
		return path;
	}

	public void setPath(final String value)
	{
		this.path = value;
	}

	public ReferenceToType getReferenceTo()
	{
		return referenceTo;
	}

	public void setReferenceTo(final ReferenceToType value)
	{
		this.referenceTo = value;
	}

	public List<SubValueReferenceType> getSubValueReference()
	{
		// The list is created lazily, so callers get an empty live list instead of null; adding to
		// it is the only way to set sub value references.
		if (subValueReference == null)
		{
			subValueReference = new ArrayList<SubValueReferenceType>();
		}
		return subValueReference;
	}

}
