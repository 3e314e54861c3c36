package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlList;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Concrete item definition that is also the base for collection, mating and assembly definitions.
 * On marshal, elements appear in propOrder order. Id and Initial_context are required; every other
 * element is optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Design_discipline_item_definition", namespace = "urn:omg.org/plm20/informational/model", propOrder =
{
	"name",
	"id",
	"additionalContext",
	"initialContext",
	"itemInstance",
	"documentAssignment",
	"aliasIdentification",
	"itemFunctionAssociation",
	"itemDefinitionRelationship",
	"simplePropertyAssociation",
	"itemDefinitionInstanceRelationship"
})
@XmlSeeAlso(
{
	// JAXB binds these subclasses when only this type is known. A new kind of definition must be
	// added here.
	CollectionDefinition.class,
	MatingDefinition.class,
	AssemblyDefinition.class
})
public class DesignDisciplineItemDefinition extends PLMObject implements Serializable
{

	private static final long serialVersionUID = 1L;
	// Optional translatable name. A null value writes no Name element.
	@XmlElement(name = "Name", namespace = "urn:omg.org/plm20/informational/model")
	protected TranslatableString name;
	// Required by the schema but not checked here. A null id is omitted when marshalling.
	@XmlElement(name = "Id", namespace = "urn:omg.org/plm20/informational/model", required = true)
	protected String id;
	// Written as one whitespace-separated list of IDs in a single element. Each ID must name an
	// object with an XmlID marshalled elsewhere in the same document.
	@XmlList
	@XmlElement(name = "Additional_context", namespace = "urn:omg.org/plm20/informational/model")
	@XmlIDREF
	@XmlSchemaType(name = "IDREFS")
	protected List<Object> additionalContext;
	// A single IDREF: only the referenced object's ID is written, and it resolves back to that
	// object on unmarshal. The target must carry an XmlID.
	@XmlElement(name = "Initial_context", namespace = "urn:omg.org/plm20/informational/model", required = true)
	@XmlIDREF
	@XmlSchemaType(name = "IDREF")
	protected Object initialContext;
	// Each List field below maps to repeated elements, one per item, with no wrapper element, in
	// list order.
	@XmlElement(name = "Item_instance", namespace = "urn:omg.org/plm20/informational/model")
	protected List<ItemInstance> itemInstance;
	@XmlElement(name = "Document_assignment", namespace = "urn:omg.org/plm20/informational/model")
	protected List<DocumentAssignment> documentAssignment;
	@XmlElement(name = "Alias_identification", namespace = "urn:omg.org/plm20/informational/model")
	protected List<AliasIdentification> aliasIdentification;
	@XmlElement(name = "Item_function_association", namespace = "urn:omg.org/plm20/informational/model")
	protected List<ItemFunctionAssociation> itemFunctionAssociation;
	@XmlElement(name = "Item_definition_relationship", namespace = "urn:omg.org/plm20/informational/model")
	protected List<ItemDefinitionRelationship> itemDefinitionRelationship;
	@XmlElement(name = "Simple_property_association", namespace = "urn:omg.org/plm20/informational/model")
	protected List<SimplePropertyAssociation> simplePropertyAssociation;
	@XmlElement(name = "Item_definition_instance_relationship", namespace = "urn:omg.org/plm20/informational/model")
	protected List<ItemDefinitionInstanceRelationship> itemDefinitionInstanceRelationship;

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is {@link TranslatableString }
	 *
	 */
	public TranslatableString getName()
	{
		// Null until set or unmarshalled.
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *            allowed object is {@link TranslatableString }
	 *
	 */
	public void setName(final TranslatableString value)
	{
		name = value;
	}

	/**
	 * Gets the value of the id property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getId()
	{
		// Null until set or unmarshalled. A required element, yet a null value is omitted on
		// marshal.
		return id;
	}

	/**
	 * Sets the value of the id property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setId(final String value)
	{
		id = value;
	}

	/**
	 * Gets the value of the additionalContext property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the additionalContext property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAdditionalContext().add(newItem);
	 * </pre>
	 *
	 *
	 */
	public List<Object> getAdditionalContext()
	{
		// Created on first access. The list holds referenced objects, not IDs; their IDs are taken
		// when marshalling.
		if (additionalContext == null)
		{
			additionalContext = new ArrayList<Object>();
		}
		return additionalContext;
	}

	/**
	 * Gets the value of the initialContext property.
	 *
	 */
	public Object getInitialContext()
	{
		// Returns the referenced object itself after unmarshal, not its ID string.
		return initialContext;
	}

	/**
	 * Sets the value of the initialContext property.
	 *
	 */
	public void setInitialContext(final Object value)
	{
		// The value must be an object carrying an XmlID and present elsewhere in the same
		// document, or marshalling cannot write its reference.
		initialContext = value;
	}

	/**
	 * Gets the value of the itemInstance property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the itemInstance property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getItemInstance().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link ItemInstance }
	 *
	 *
	 */
	public List<ItemInstance> getItemInstance()
	{
		// Created on first access, so the getter never returns null. An empty list marshals no
		// elements.
		if (itemInstance == null)
		{
			itemInstance = new ArrayList<ItemInstance>();
		}
		return itemInstance;
	}

	/**
	 * Gets the value of the documentAssignment property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the documentAssignment property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getDocumentAssignment().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link DocumentAssignment }
	 *
	 *
	 */
	public List<DocumentAssignment> getDocumentAssignment()
	{
		// Same lazy rule: never null after the first call, and written in list order.
		if (documentAssignment == null)
		{
			documentAssignment = new ArrayList<DocumentAssignment>();
		}
		return documentAssignment;
	}

	/**
	 * Gets the value of the aliasIdentification property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the aliasIdentification property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAliasIdentification().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link AliasIdentification }
	 *
	 *
	 */
	public List<AliasIdentification> getAliasIdentification()
	{
		// Same lazy rule. There is no setter, so replacing the contents means clearing this list
		// and adding items.
		if (aliasIdentification == null)
		{
			aliasIdentification = new ArrayList<AliasIdentification>();
		}
		return aliasIdentification;
	}

	/**
	 * Gets the value of the itemFunctionAssociation property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the itemFunctionAssociation property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getItemFunctionAssociation().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link ItemFunctionAssociation }
	 *
	 *
	 */
	public List<ItemFunctionAssociation> getItemFunctionAssociation()
	{
		// Same lazy rule: never null after the first call.
		if (itemFunctionAssociation == null)
		{
			itemFunctionAssociation = new ArrayList<ItemFunctionAssociation>();
		}
		return itemFunctionAssociation;
	}

	/**
	 * Gets the value of the itemDefinitionRelationship property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the itemDefinitionRelationship property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getItemDefinitionRelationship().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link ItemDefinitionRelationship }
	 *
	 *
	 */
	public List<ItemDefinitionRelationship> getItemDefinitionRelationship()
	{
		// Same lazy rule. Items added here appear in the marshalled output in list order.
		if (itemDefinitionRelationship == null)
		{
			itemDefinitionRelationship = new ArrayList<ItemDefinitionRelationship>();
		}
		return itemDefinitionRelationship;
	}

	/**
	 * Gets the value of the simplePropertyAssociation property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the simplePropertyAssociation property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getSimplePropertyAssociation().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link SimplePropertyAssociation }
	 *
	 *
	 */
	public List<SimplePropertyAssociation> getSimplePropertyAssociation()
	{
		// Same lazy rule: never null after the first call.
		if (simplePropertyAssociation == null)
		{
			simplePropertyAssociation = new ArrayList<SimplePropertyAssociation>();
		}
		return simplePropertyAssociation;
	}

	/**
	 * Gets the value of the itemDefinitionInstanceRelationship property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the itemDefinitionInstanceRelationship property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getItemDefinitionInstanceRelationship().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link ItemDefinitionInstanceRelationship }
	 *
	 *
	 */
	public List<ItemDefinitionInstanceRelationship> getItemDefinitionInstanceRelationship()
	{
		// Same lazy rule. This list is the last element written in propOrder.
		if (itemDefinitionInstanceRelationship == null)
		{
			itemDefinitionInstanceRelationship = new ArrayList<ItemDefinitionInstanceRelationship>();
		}
		return itemDefinitionInstanceRelationship;
	}

}
