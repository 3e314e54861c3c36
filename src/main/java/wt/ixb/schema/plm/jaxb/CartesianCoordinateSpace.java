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
 * Abstract base for the 2D and 3D coordinate spaces listed in XmlSeeAlso.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Cartesian_coordinate_space", namespace = "urn:omg.org/plm20/informational/model", propOrder =
{
	"unitOfValues"
})
@XmlSeeAlso(
{
	CartesianCoordinateSpace2D.class,
	CartesianCoordinateSpace3D.class
})
public abstract class CartesianCoordinateSpace extends PLMRootObject implements Serializable
{

	private static final long serialVersionUID = 1L;
	// With XmlList and IDREFS, all units are written as one whitespace-separated list of IDs
	// inside a single Unit_of_values element. Each ID refers to an object marshalled elsewhere in
	// the same document.
	@XmlList
	@XmlElement(name = "Unit_of_values", namespace = "urn:omg.org/plm20/informational/model")
	@XmlIDREF
	@XmlSchemaType(name = "IDREFS")
	protected List<Object> unitOfValues;

	/**
	 * Gets the value of the unitOfValues property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the unitOfValues property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getUnitOfValues().add(newItem);
	 * </pre>
	 *
	 *
	 */
	public List<Object> getUnitOfValues()
	{
		// Created on first access, so this getter never returns null and callers add to it
		// directly. An empty list writes no content.
		if (unitOfValues == null)
		{
			unitOfValues = new ArrayList<Object>();
		}
		return unitOfValues;
	}

}
