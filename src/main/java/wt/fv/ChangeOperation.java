/*
 * Declares the change operations CREATE, MODIFY and DELETE as enumerated-type values, each built
 * from its key by toChangeOperation.
 */
package wt.fv;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

@GenAsEnumeratedType
public class ChangeOperation extends _ChangeOperation {

	public static final ChangeOperation CREATE = toChangeOperation("CREATE");
	public static final ChangeOperation MODIFY = toChangeOperation("MODIFY");
	public static final ChangeOperation DELETE = toChangeOperation("DELETE");

	protected ChangeOperation() {
	}
}
