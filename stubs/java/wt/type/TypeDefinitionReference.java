// Stand-in for the platform's reference to a soft type definition: the type's identifier path.
package wt.type;

public class TypeDefinitionReference implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
}
