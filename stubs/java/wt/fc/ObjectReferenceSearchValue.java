// Stand-in for the platform's search value holding an object reference (or its reference string).
package wt.fc;

import wt.query.SearchValue;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class ObjectReferenceSearchValue extends SearchValue {
	private static final long serialVersionUID = 1L;
	private ObjectReference value;

	public ObjectReference getValue() {
		return value;
	}

	public void setValue(ObjectReference value) throws WTPropertyVetoException {
		this.value = value;
	}

	/** Sets the value from a reference string ("OR:classname:id"). */
	public void setStringValue(String referenceString) throws WTPropertyVetoException {
		try {
			this.value = (ObjectReference) new ReferenceFactory().getReference(referenceString);
		} catch (WTException e) {
			throw new WTPropertyVetoException(e);
		}
	}

	@Override
	public String toString() {
		return value == null ? "" : value.toString();
	}
}
