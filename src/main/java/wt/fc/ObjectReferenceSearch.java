package wt.fc;

import java.io.Serializable;

import wt.query.AttributeSearchSpecification;
import wt.query.QueryException;
import wt.query.SearchCondition;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Search on a reference attribute. The value is always stored as an ObjectReferenceSearchValue,
 * whether it comes from a reference or from its string form.
 */
public abstract class ObjectReferenceSearch extends
	AttributeSearchSpecification implements Serializable {

    // Localized resource bundle and class name.
    private static final String RESOURCE="wt.fc.fcResource";
    private static final String CLASSNAME=ObjectReferenceSearch.class.getName();

    /**
     * @param attributeName as the name of an attribute of the type *
     * @param operator a valid search operator, such as ">=" or "="
     *
     **/
    public ObjectReferenceSearch(String attributeName, String operator) {
	super(attributeName, operator);
    }
    /**
     * Constructor for ObjectReferenceSearch
     * @param attributeName as the name of an attribute of this type.
     */
    public ObjectReferenceSearch(String attributeName) {
	// With no operator given, the search matches on equality.
	super(attributeName,"=");
    }
    public void setValue(ObjectReference objRef) throws 
	       WTPropertyVetoException {
	ObjectReferenceSearchValue value = new ObjectReferenceSearchValue();
	value.setValue(objRef);
	super.setValue(value);
    }

    public void setValue(String stringObjRef) throws 
	       WTPropertyVetoException {
	ObjectReferenceSearchValue value = new ObjectReferenceSearchValue();
	value.setStringValue(stringObjRef);
	super.setValue(value);
    }


    public SearchCondition getSearchCondition(Class targetClass) 
	    throws WTException, QueryException {
	// The condition compares the "key" column under the query name with the reference's object id.
	// A value must have been set first, through one of the setValue methods.
	String name = getQueryName(targetClass) + "." + "key";
	String searchType = getSearchType();
	ObjectReference val = ((ObjectReferenceSearchValue)getValue()).
				 getValue();
	return new SearchCondition(targetClass, name, searchType, 
				 val.getObjectId());
    }

    public String toString() {
        return ((ObjectReferenceSearchValue)getValue()).toString();
    }

}
