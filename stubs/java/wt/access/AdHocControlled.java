// Stand-in for the platform's ad hoc controlled type: a persistable that ad hoc access entries may be granted on.
package wt.access;

import wt.fc.Persistable;

public interface AdHocControlled extends Persistable {
}
