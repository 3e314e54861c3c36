// Stand-in for the platform's reference interface: a key that resolves to a stored object.
package wt.fc;

import java.io.Serializable;

public interface WTReference extends Serializable {
	Persistable getObject();

	QueryKey getKey();

	Class getReferencedClass();

	void refresh() throws wt.util.WTException;

	boolean isInflated();
}
