package wt.ixb.schema.plm.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Axis_2placement_2D complex type of the PLM services schema, generated as far
 * as the other classes of this package name it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Axis_2placement_2D")
public class Axis2Placement2D
    extends AxisPlacement
{

    private final static long serialVersionUID = 1L;

}
