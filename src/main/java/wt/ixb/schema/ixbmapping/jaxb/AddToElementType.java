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
@XmlType(name = "addToElementType", propOrder =
{
	"element"
})
public class AddToElementType
{

	@XmlElement
	protected List<ElementType> element;

	public List<ElementType> getElement()
	{
		if (element == null)
		{
			element = new ArrayList<ElementType>();
		}
		return element;
	}

}
