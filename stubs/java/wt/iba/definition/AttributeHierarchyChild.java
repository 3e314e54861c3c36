// Stand-in for the platform's instance-based attribute model: a node (organizer or definition) of
// the attribute hierarchy.
package wt.iba.definition;

import wt.fc.Persistable;

public interface AttributeHierarchyChild extends Persistable {
	String getName();
}
