// Stand-in for the platform's reference factory: references and their "OR:classname:id" strings.
package wt.fc;

import wt.util.WTException;

public class ReferenceFactory {
	public static final String OBJECT_REFERENCE_PREFIX = "OR:";

	public WTReference getReference(Persistable obj) throws WTException {
		return ObjectReference.newObjectReference(obj);
	}

	public WTReference getReference(String referenceString) throws WTException {
		if (referenceString == null) {
			throw new WTException("wt.fc.fcResource", "INVALID_REFERENCE_STRING", new Object[] { referenceString });
		}
		try {
			return ObjectReference.newObjectReference(ObjectIdentifier.newObjectIdentifier(referenceString));
		} catch (RuntimeException e) {
			throw new WTException(e, "wt.fc.fcResource", "INVALID_REFERENCE_STRING", new Object[] { referenceString });
		}
	}

	public String getReferenceString(Persistable obj) throws WTException {
		return getReferenceString(getReference(obj));
	}

	public String getReferenceString(WTReference ref) throws WTException {
		Object key = ref.getKey();
		if (!(key instanceof ObjectIdentifier)) {
			throw new WTException("wt.fc.fcResource", "INVALID_REFERENCE_STRING", new Object[] { key });
		}
		return OBJECT_REFERENCE_PREFIX + ((ObjectIdentifier) key).getStringValue();
	}

	public String getQueryString(WTReference ref) throws WTException {
		return getReferenceString(ref);
	}
}
