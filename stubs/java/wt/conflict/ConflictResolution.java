// Stand-in for the platform's conflict resolution: the resolution a caller chose for a conflict
// code, for the given objects (all objects when none are given); an enumerated type, the base of
// the resolution types.
package wt.conflict;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import wt.fc.EnumeratedType;
import wt.fc.ObjectIdentifier;
import wt.fc.Persistable;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;

public class ConflictResolution extends EnumeratedType {
	private static final long serialVersionUID = 1L;

	private ConflictType conflictCode;
	private ResolutionType resolverCode;
	/** The objects as given (persistables or other keys), matched by ConflictServerHelper. */
	final Collection<Object> objects = new ArrayList<Object>();

	protected ConflictResolution() {
	}

	protected ConflictResolution(String value, String display) {
		super(value, display);
	}

	public ConflictResolution(ConflictType conflictCode, ResolutionType resolverCode, Collection objects) {
		this.conflictCode = conflictCode;
		this.resolverCode = resolverCode;
		if (objects != null) {
			this.objects.addAll(objects);
		}
	}

	public ConflictResolution(ConflictType conflictCode, ResolutionType resolverCode) {
		this(conflictCode, resolverCode, null);
	}

	public ConflictType getConflictCode() {
		return conflictCode;
	}

	public ResolutionType getResolverCode() {
		return resolverCode;
	}

	/** The persistable objects the resolution was given for. */
	public WTCollection getObjectCollection() {
		WTHashSet collection = new WTHashSet();
		for (Object o : objects) {
			if (o instanceof Persistable || o instanceof WTReference || o instanceof ObjectIdentifier) {
				collection.add(o);
			}
		}
		return collection;
	}

	@Override
	public EnumeratedType[] getValueSet() {
		return valueSet();
	}

	/** The codes this class made directly (a bundle-loaded subclass answers its own set). */
	@Override
	protected EnumeratedType[] valueSet() {
		return madeSet(getClass());
	}

	@Override
	protected EnumeratedType[] getLocaleSet(Locale locale) {
		return valueSet();
	}
}
