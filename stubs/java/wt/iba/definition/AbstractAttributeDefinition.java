// Stand-in for the platform's instance-based attribute model: the stored attribute definition,
// named and placed under an organizer.
package wt.iba.definition;

import wt.fc.ObjectReference;
import wt.fc.WTObject;

public abstract class AbstractAttributeDefinition extends WTObject implements AttributeDefinition {
	private static final long serialVersionUID = 1L;

	private String name;
	private ObjectReference definitionParentReference;

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public ObjectReference getDefinitionParentReference() {
		return definitionParentReference;
	}

	public void setDefinitionParentReference(ObjectReference definitionParentReference) {
		this.definitionParentReference = definitionParentReference;
	}
}
