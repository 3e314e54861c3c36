// Stand-in for the platform's instance-based attribute model: an attribute definition.
package wt.iba.definition;

import wt.fc.ObjectReference;

public interface AttributeDefinition extends AttributeHierarchyChild {
	ObjectReference getDefinitionParentReference();
}
