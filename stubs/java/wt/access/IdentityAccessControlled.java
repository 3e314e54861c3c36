// Stand-in for the platform's marker of objects whose identity changes are access controlled.
package wt.access;

import wt.fc.Persistable;

public interface IdentityAccessControlled extends Persistable {
}
