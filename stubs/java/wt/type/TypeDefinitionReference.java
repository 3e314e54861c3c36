// Stand-in for the platform's reference to a soft type definition: the type's identifier path.
package wt.type;

public class TypeDefinitionReference implements java.io.Serializable {
	private static final long serialVersionUID = 1L;

	private String typeName;

	/** The type this reference names (a class name here). */
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
