// Stand-in for the classification module's light view of a node: its name and the node it shows.
package wt.csm.navigation.litenavigation;

import java.io.Serializable;

import wt.csm.navigation.ClassificationNode;
import wt.fc.ObjectReference;

public class ClassificationNodeNodeView implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final ObjectReference nodeReference;

	public ClassificationNodeNodeView(ClassificationNode node) throws wt.util.WTException {
		this.name = node.getName();
		this.nodeReference = ObjectReference.newObjectReference(node);
	}

	public String getName() {
		return name;
	}

	public ObjectReference getNodeReference() {
		return nodeReference;
	}
}
