// Stand-in for the classification module's full view of a node.
package wt.csm.navigation.litenavigation;

import wt.csm.navigation.ClassificationNode;

public class ClassificationNodeDefaultView extends ClassificationNodeNodeView {
	private static final long serialVersionUID = 1L;

	public ClassificationNodeDefaultView(ClassificationNode node) throws wt.util.WTException {
		super(node);
	}
}
