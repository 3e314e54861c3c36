// Stand-in for the classification module's stored classification node: a named node below its
// parent node (none for a root).
package wt.csm.navigation;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public class ClassificationNode extends WTObject {
	private static final long serialVersionUID = 1L;

	private String name;
	private ObjectReference parentReference;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ObjectReference getParentReference() {
		return parentReference;
	}

	public void setParentReference(ObjectReference parentReference) {
		this.parentReference = parentReference;
	}
}
