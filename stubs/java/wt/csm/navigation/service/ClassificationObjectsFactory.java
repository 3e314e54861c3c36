// Stand-in for the classification module's view factory.
package wt.csm.navigation.service;

import wt.csm.navigation.ClassificationNode;
import wt.csm.navigation.litenavigation.ClassificationNodeNodeView;
import wt.util.WTException;

/**
 * Builds a light view straight from the node.
 */
public class ClassificationObjectsFactory {
	public static ClassificationNodeNodeView newClassificationNodeNodeView(ClassificationNode node) throws WTException {
		return new ClassificationNodeNodeView(node);
	}
}
