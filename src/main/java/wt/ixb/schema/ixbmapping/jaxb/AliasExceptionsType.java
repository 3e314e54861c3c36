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
@XmlType(name = "aliasExceptionsType", propOrder =
{
	"alias"
})
public class AliasExceptionsType
{

	@XmlElement
	protected List<AliasType> alias;

	public List<AliasType> getAlias()
	{
		if (alias == null)
		{
			alias = new ArrayList<AliasType>();
		}
		return alias;
	}

}
