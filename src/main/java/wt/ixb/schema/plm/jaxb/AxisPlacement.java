/*
 * Abstract base for the axis placement types, holding the location they all share.
 */
package wt.ixb.schema.plm.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Axis_placement", namespace = "urn:omg.org/plm20/informational/model", propOrder =
{
	"location"
})
@XmlSeeAlso(
{
	// Listing the subclasses binds them to the context along with this class, so a document can
	// carry any of the three where this abstract type is expected.
	Axis2Placement3D.class,
	Axis1Placement.class,
	Axis2Placement2D.class
})
public abstract class AxisPlacement extends PLMRootObject implements Serializable
{

	private static final long serialVersionUID = 1L;
	// As an IDREF, location is written as the ID of another object in the same document, and that
	// object needs an @XmlID; on unmarshal the ID is resolved back to the object.
	@XmlElement(name = "Location", namespace = "urn:omg.org/plm20/informational/model", required = true)
	@XmlIDREF
	@XmlSchemaType(name = "IDREF")
	protected Object location;

	/**
	 * Gets the value of the location property.
	 *
	 */
	public Object getLocation()
	{
		return location;
	}

	/**
	 * Sets the value of the location property.
	 *
	 */
	public void setLocation(final Object value)
	{
		location = value;
	}

}
