// Stand-in for the platform's version reference: refers to a version (branch) of an iterated object,
// which resolves to the version's latest stored iteration.
package wt.vc;

import wt.fc.Persistable;
import wt.fc.QueryResult;
import wt.util.WTException;

public class VersionReference implements wt.fc.WTReference {
	private static final long serialVersionUID = 1L;

	private VersionForeignKey key;
	private transient Iterated object;

	public static VersionReference newVersionReference(Iterated iteration) {
		VersionReference ref = new VersionReference();
		ref.key = new VersionForeignKey(iteration.getMaster() == null ? null : iteration.getMaster().getClass().getName(),
				iteration.getIterationInfo().getBranchId());
		return ref;
	}

	@Override
	public VersionForeignKey getKey() {
		return key;
	}

	@Override
	public Persistable getObject() {
		if (object != null) {
			return object;
		}
		try {
			QueryResult all = wt.fc.PersistenceHelper.manager.find(new wt.query.QuerySpec(Iterated.class));
			while (object == null && all.hasMoreElements()) {
				Iterated i = (Iterated) all.nextElement();
				if (i.isLatestIteration() && i.getIterationInfo().getBranchId() == key.getBranchId()) {
					object = i;
				}
			}
		} catch (WTException e) {
			throw new wt.util.WTRuntimeException(e);
		}
		return object;
	}

	@Override
	public Class getReferencedClass() {
		return getObject() == null ? null : getObject().getClass();
	}

	@Override
	public void refresh() throws WTException {
		object = null;
		getObject();
	}

	@Override
	public boolean isInflated() {
		return object != null;
	}
}
