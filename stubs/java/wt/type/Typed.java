// Stand-in for the platform's soft-typed object: an object carrying a type definition reference.
package wt.type;

import wt.fc.Persistable;

public interface Typed extends Persistable {
	TypeDefinitionReference getTypeDefinitionReference();

	void setTypeDefinitionReference(TypeDefinitionReference typeDefinitionReference) throws wt.util.WTPropertyVetoException;
}
