/*
 * Holds the top level of a mapping document as bound by JAXB through its fields: lists of
 * elementMapping, aliasMapping and valueReferenceMapping entries, written in that order.
 */
package wt.ixb.schema.ixbmapping.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the ixb mapping schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mappingType", propOrder =
{
	"elementMapping",
	"aliasMapping",
	"valueReferenceMapping"
})
public class MappingType
{

	@XmlElement
	protected List<ElementMappingType> elementMapping;
	@XmlElement
	protected List<AliasMappingType> aliasMapping;
	@XmlElement
	protected List<ValueReferenceMappingType> valueReferenceMapping;

	// Each list getter creates its list empty on first call and returns it live, so an absent
	// section reads as empty and new entries are added through the returned list.
	public List<ElementMappingType> getElementMapping()
	{
		if (elementMapping == null)
		{
			elementMapping = new ArrayList<ElementMappingType>();
		}
		return elementMapping;
	}

	public List<AliasMappingType> getAliasMapping()
	{
		if (aliasMapping == null)
		{
			aliasMapping = new ArrayList<AliasMappingType>();
		}
		return aliasMapping;
	}

	public List<ValueReferenceMappingType> getValueReferenceMapping()
	{
		if (valueReferenceMapping == null)
		{
			valueReferenceMapping = new ArrayList<ValueReferenceMappingType>();
		}
		return valueReferenceMapping;
	}

}
