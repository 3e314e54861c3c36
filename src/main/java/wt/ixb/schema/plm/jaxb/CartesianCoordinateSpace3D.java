package wt.ixb.schema.plm.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Cartesian_coordinate_space_3D complex type of the PLM services schema, generated as far
 * as the other classes of this package name it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Cartesian_coordinate_space_3D")
public class CartesianCoordinateSpace3D
    extends CartesianCoordinateSpace
{

    private final static long serialVersionUID = 1L;

}
