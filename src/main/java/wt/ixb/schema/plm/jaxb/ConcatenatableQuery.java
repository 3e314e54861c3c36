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
 * Abstract base for the proxy, concatenated and specific queries listed in XmlSeeAlso.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Concatenatable_query", namespace = "urn:omg.org/plm20/computational/query/utility", propOrder =
{
	"nextQuery"
})
@XmlSeeAlso(
{
	ProxyQuery.class,
	ConcatenatedQuery.class,
	SpecificQuery.class
})
public abstract class ConcatenatableQuery extends UtilityQuery
		implements
			Serializable
{

	private static final long serialVersionUID = 1L;
	// Optional. Each PLMQuery item is written as its own Next_query element, in list order.
	@XmlElement(name = "Next_query", namespace = "urn:omg.org/plm20/computational/query/utility")
	protected List<PLMQuery> nextQuery;

	/**
	 * Gets the value of the nextQuery property.
	 *
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the nextQuery property.
	 *
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getNextQuery().add(newItem);
	 * </pre>
	 *
	 *
	 * Objects of the following type(s) are allowed in the list {@link PLMQuery }
	 *
	 *
	 */
	public List<PLMQuery> getNextQuery()
	{
		// Created on first access, so callers can add follow-on queries without a null check. An
		// empty list writes no Next_query element.
		if (nextQuery == null)
		{
			nextQuery = new ArrayList<PLMQuery>();
		}
		return nextQuery;
	}

}
