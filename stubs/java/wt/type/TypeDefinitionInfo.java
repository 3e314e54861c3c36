// Stand-in for the platform's soft type information of a typed object.
package wt.type;

public class TypeDefinitionInfo implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
}
