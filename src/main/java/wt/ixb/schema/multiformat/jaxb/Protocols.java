package wt.ixb.schema.multiformat.jaxb;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Bound type of the multiformat schema, generated as far as ObjectFactory names it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "protocols", propOrder =
{
	"protocol"
})
public class Protocols
{

	@XmlElement
	protected List<Protocol> protocol;

	public List<Protocol> getProtocol()
	{
		if (protocol == null)
		{
			protocol = new ArrayList<Protocol>();
		}
		return protocol;
	}

}
