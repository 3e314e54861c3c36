// Stand-in for the platform's marker of objects that can be released to an enterprise system.
package wt.esi;

import wt.fc.Persistable;

public interface Releasable extends Persistable {
}
