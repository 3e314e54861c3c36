// Stand-in for the platform's version reference: refers to a version (branch) of an iterated object.
package wt.vc;

import java.io.Serializable;

public class VersionReference implements Serializable {
	private static final long serialVersionUID = 1L;

	private VersionForeignKey key;

	public static VersionReference newVersionReference(Iterated iteration) {
		VersionReference ref = new VersionReference();
		ref.key = new VersionForeignKey(iteration.getMaster() == null ? null : iteration.getMaster().getClass().getName(),
				iteration.getIterationInfo().getBranchId());
		return ref;
	}

	public VersionForeignKey getKey() {
		return key;
	}
}
