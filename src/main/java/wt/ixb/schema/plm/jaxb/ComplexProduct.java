package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Abstract base for product functions, components and alternative solutions. On marshal, elements
 * appear in propOrder order. Only Id is required; every list is optional and may repeat.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Complex_product", namespace = "urn:omg.org/plm20/informational/model", propOrder =
{
	"id",
	"versionId",
	"aliasIdentification",
	"documentAssignment",
	"productStructureRelationship",
	"complexProductRelationship",
	"designConstraintAssociation",
	"simplePropertyAssociation"
})
@XmlSeeAlso(
{
	// JAXB needs these subclasses listed to bind them from this base type. A new kind of complex
	// product must be added here.
	ProductFunction.class,
	ProductComponent.class,
	AlternativeSolution.class
})
public abstract class ComplexProduct extends PLMRootObject
		implements
			Serializable
{

	private static final long serialVersionUID = 1L;
	// Required by the schema but not checked here. A null id is simply omitted when marshalling.
	@XmlElement(name = "Id", namespace = "urn:omg.org/plm20/informational/model", required = true)
	protected String id;
	// Optional. A null value writes no element.
	@XmlElement(name = "Version_id", namespace = "urn:omg.org/plm20/informational/model")
	protected String versionId;
	// Each List field maps to repeated elements, one per item, with no wrapper element, in list
	// order.
	@XmlElement(name = "Alias_identification", namespace = "urn:omg.org/plm20/informational/model")
	protected List<AliasIdentification> aliasIdentification;
	@XmlElement(name = "Document_assignment", namespace = "urn:omg.org/plm20/informational/model")
	protected List<DocumentAssignment> documentAssignment;
	@XmlElement(name = "Product_structure_relationship", namespace = "urn:omg.org/plm20/informational/model")
	protected List<ProductStructureRelationship> productStructureRelationship;
	@XmlElement(name = "Complex_product_relationship", namespace = "urn:omg.org/plm20/informational/model")
	protected List<ComplexProductRelationship> complexProductRelationship;
	@XmlElement(name = "Design_constraint_association", namespace = "urn:omg.org/plm20/informational/model")
	protected List<DesignConstraintAssociation> designConstraintAssociation;
	@XmlElement(name = "Simple_property_association", namespace = "urn:omg.org/plm20/informational/model")
	protected List<SimplePropertyAssociation> simplePropertyAssociation;

	/**
	 * Gets the value of the id property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getId()
	{
		// Null until set or unmarshalled.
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
	 * Gets the value of the versionId property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getVersionId()
	{
		return versionId;
	}

	/**
	 * Sets the value of the versionId property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setVersionId(final String value)
	{
		versionId = value;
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
		// Created on first access, so the getter never returns null. An empty list marshals no
		// elements.
		if (aliasIdentification == null)
		{
			aliasIdentification = new ArrayList<AliasIdentification>();
		}
		return aliasIdentification;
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
		// Reading through this getter makes the field non-null, but an empty list still marshals
		// nothing.
		if (documentAssignment == null)
		{
			documentAssignment = new ArrayList<DocumentAssignment>();
		}
		return documentAssignment;
	}

	/**
	 * Gets the value of the productStructureRelationship property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the productStructureRelationship property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getProductStructureRelationship().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link ProductStructureRelationship }
	 *
	 *
	 */
	public List<ProductStructureRelationship> getProductStructureRelationship()
	{
		// Items are added to the live list. Removing or reordering items changes the marshalled
		// order.
		if (productStructureRelationship == null)
		{
			productStructureRelationship = new ArrayList<ProductStructureRelationship>();
		}
		return productStructureRelationship;
	}

	/**
	 * Gets the value of the complexProductRelationship property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the complexProductRelationship property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getComplexProductRelationship().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link ComplexProductRelationship }
	 *
	 *
	 */
	public List<ComplexProductRelationship> getComplexProductRelationship()
	{
		// Lazily created; there is no setter, so replacing the contents means clearing this list
		// and adding items.
		if (complexProductRelationship == null)
		{
			complexProductRelationship = new ArrayList<ComplexProductRelationship>();
		}
		return complexProductRelationship;
	}

	/**
	 * Gets the value of the designConstraintAssociation property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the designConstraintAssociation property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getDesignConstraintAssociation().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link DesignConstraintAssociation }
	 *
	 *
	 */
	public List<DesignConstraintAssociation> getDesignConstraintAssociation()
	{
		// Same lazy rule: never null after the first call.
		if (designConstraintAssociation == null)
		{
			designConstraintAssociation = new ArrayList<DesignConstraintAssociation>();
		}
		return designConstraintAssociation;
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
		// Same lazy rule: never null after the first call. Items are written in list order.
		if (simplePropertyAssociation == null)
		{
			simplePropertyAssociation = new ArrayList<SimplePropertyAssociation>();
		}
		return simplePropertyAssociation;
	}

}
