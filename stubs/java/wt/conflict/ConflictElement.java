// Stand-in for the platform's conflict element: one conflict with its code, the resolutions it
// offers, its default resolution, the objects concerned and its message.
package wt.conflict;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import wt.fc.collections.WTCollection;
import wt.util.LocalizableMessage;
import wt.util.WTPropertyVetoException;

public class ConflictElement implements Serializable {
	private static final long serialVersionUID = 1L;

	private ConflictType code;
	private ResolutionType[] resolverSet;
	private ResolutionType defaultResolution;
	private Collection<Object> objectCollection = new ArrayList<Object>();
	private LocalizableMessage message;

	public ConflictElement() {
	}

	public ConflictElement(ConflictType code, ResolutionType[] resolverSet, ResolutionType defaultResolution,
			Object object, LocalizableMessage message) {
		this.code = code;
		this.resolverSet = resolverSet;
		this.defaultResolution = defaultResolution;
		if (object != null) {
			objectCollection.add(object);
		}
		this.message = message;
	}

	/** The same, for the objects of a collection. */
	public ConflictElement(ConflictType code, ResolutionType[] resolverSet, ResolutionType defaultResolution,
			WTCollection objects, LocalizableMessage message) {
		this(code, resolverSet, defaultResolution, (Object) null, message);
		objectCollection.addAll(objects.persistableCollection());
	}

	/** The same, with the message before the object. */
	public ConflictElement(ConflictType code, ResolutionType[] resolverSet, ResolutionType defaultResolution,
			LocalizableMessage message, Object object) {
		this(code, resolverSet, defaultResolution, object, message);
	}

	public ConflictType getCode() {
		return code;
	}

	public ResolutionType[] getResolverSet() {
		return resolverSet;
	}

	public ResolutionType getDefaultResolution() {
		return defaultResolution;
	}

	public Collection<Object> getObjectCollection() {
		return objectCollection;
	}

	public LocalizableMessage getMessage() {
		return message;
	}

	public void setMessage(LocalizableMessage message) throws WTPropertyVetoException {
		this.message = message;
	}
}
