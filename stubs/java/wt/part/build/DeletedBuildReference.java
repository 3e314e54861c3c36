// Stand-in for the platform's deleted build reference: a child part master removed from a parent
// assembly's structure, with the build reference it had been built from.
package wt.part.build;

import wt.build.BuildReference;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.part.WTPart;
import wt.part.WTPartMaster;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class DeletedBuildReference extends WTObject {
	private static final long serialVersionUID = 1L;

	private ObjectReference parentAssembly;
	private ObjectReference childPartMaster;
	private BuildReference sourceIdentification;
	private DBRCADSynchronized cadSynchronized;
	private Long usesOccurrenceIdentifier;

	public static DeletedBuildReference newDeletedBuildReference() {
		return new DeletedBuildReference();
	}

	private static ObjectReference ref(wt.fc.Persistable p) throws WTPropertyVetoException {
		try {
			return p == null ? null : ObjectReference.newObjectReference(p);
		} catch (WTException e) {
			throw new WTPropertyVetoException(e);
		}
	}

	public WTPart getParentAssembly() {
		return parentAssembly == null ? null : (WTPart) parentAssembly.getObject();
	}

	public void setParentAssembly(WTPart parent) throws WTPropertyVetoException {
		parentAssembly = ref(parent);
	}

	public WTPartMaster getChildPartMaster() {
		return childPartMaster == null ? null : (WTPartMaster) childPartMaster.getObject();
	}

	public void setChildPartMaster(WTPartMaster child) throws WTPropertyVetoException {
		childPartMaster = ref(child);
	}

	public BuildReference getSourceIdentification() {
		return sourceIdentification;
	}

	public void setSourceIdentification(BuildReference sourceIdentification) throws WTPropertyVetoException {
		this.sourceIdentification = sourceIdentification;
	}

	public DBRCADSynchronized getCadSynchronized() {
		return cadSynchronized;
	}

	public void setCadSynchronized(DBRCADSynchronized cadSynchronized) throws WTPropertyVetoException {
		this.cadSynchronized = cadSynchronized;
	}

	public Long getUsesOccurrenceIdentifier() {
		return usesOccurrenceIdentifier;
	}

	public void setUsesOccurrenceIdentifier(Long usesOccurrenceIdentifier) throws WTPropertyVetoException {
		this.usesOccurrenceIdentifier = usesOccurrenceIdentifier;
	}
}
