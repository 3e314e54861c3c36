/*
 * Declares the host types DEFAULT and CLUSTER_NODE as enumerated-type values, each built from its
 * key.
 */
package wt.fv;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;

@GenAsEnumeratedType
public class FvHostType extends _FvHostType {

	public static final FvHostType DEFAULT = toFvHostType("DEFAULT");
	public static final FvHostType CLUSTER_NODE = toFvHostType("CLUSTER_NODE");

	protected FvHostType() {
	}
}
