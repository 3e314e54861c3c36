/*
 * Acts as the JAXB registry for the mapping schema, so the runtime can build each bound type while
 * unmarshalling. Each create method returns a new, empty instance of one type. createMapping wraps
 * a MappingType as the global "mapping" element, which lets it be marshalled as a document root.
 */
package wt.ixb.schema.ixbmapping.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory
{

	private static final QName _Mapping_QNAME = new QName("http://www.ptc.com/windchill/mapping", "mapping");

	public ObjectFactory()
	{

	}

	public MappingType createMappingType()
	{
		return new MappingType();
	}


	public ValueReferenceMappingType createValueReferenceMappingType()
	{
		return new ValueReferenceMappingType();
	}

	public AliasExceptionsType createAliasExceptionsType()
	{
		return new AliasExceptionsType();
	}

	public ElementMappingType createElementMappingType()
	{
		return new ElementMappingType();
	}

	public AttributeType createAttributeType()
	{
		return new AttributeType();
	}

	public ElementType createElementType()
	{
		return new ElementType();
	}

	public AttributeValueMapType createAttributeValueMapType()
	{
		return new AttributeValueMapType();
	}


	public AliasType createAliasType()
	{
		return new AliasType();
	}

	public AddToElementType createAddToElementType()
	{
		return new AddToElementType();
	}

	public ValueReferenceType createValueReferenceType()
	{
		return new ValueReferenceType();
	}

	public AliasMappingType createAliasMappingType()
	{
		return new AliasMappingType();
	}

	public SubValueReferenceType createSubValueReferenceType()
	{
		return new SubValueReferenceType();
	}

	public ValueReferenceExceptionsType createValueReferenceExceptionsType()
	{
		return new ValueReferenceExceptionsType();
	}

	public ReferenceToType createReferenceToType()
	{
		return new ReferenceToType();
	}

	public ElementExceptionsType createElementExceptionsType()
	{
		return new ElementExceptionsType();
	}

	@XmlElementDecl(namespace = "http://www.ptc.com/windchill/mapping", name = "mapping")
	public JAXBElement<MappingType> createMapping(MappingType mappingType)
	{
		// A null scope makes JAXBElement use its global scope, so the element is treated as a
		// top-level declaration; the passed MappingType becomes the element's value.
		return new JAXBElement<MappingType>(_Mapping_QNAME, MappingType.class, null, mappingType);
	}

}
