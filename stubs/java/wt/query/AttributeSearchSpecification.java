// Stand-in for the platform's attribute search specification: an attribute, a search operator and
// a value, turned into a SearchCondition on a target class.
package wt.query;

import java.io.Serializable;

import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public abstract class AttributeSearchSpecification implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String attributeName;
	private final String searchType;
	private SearchValue value;

	protected AttributeSearchSpecification(String attributeName, String searchType) {
		this.attributeName = attributeName;
		this.searchType = searchType;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public String getSearchType() {
		return searchType;
	}

	public SearchValue getValue() {
		return value;
	}

	public void setValue(SearchValue value) throws WTPropertyVetoException {
		this.value = value;
	}

	/** The attribute's name in queries of the target class: the attribute name when the class has it. */
	public String getQueryName(Class targetClass) throws WTException {
		String cap = Character.toUpperCase(attributeName.charAt(0)) + attributeName.substring(1);
		try {
			targetClass.getMethod("get" + cap);
			return attributeName;
		} catch (NoSuchMethodException e) {
			throw new QueryException("wt.query.queryResource", "ATTRIBUTE_NOT_FOUND", new Object[] { attributeName, targetClass.getName() });
		}
	}

	public abstract SearchCondition getSearchCondition(Class targetClass) throws WTException, QueryException;
}
