package wt.ixb.schema.plm.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Axis_2placement_3D complex type of the PLM services schema, generated as far
 * as the other classes of this package name it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Axis_2placement_3D")
public class Axis2Placement3D
    extends AxisPlacement
{

    private final static long serialVersionUID = 1L;

}
