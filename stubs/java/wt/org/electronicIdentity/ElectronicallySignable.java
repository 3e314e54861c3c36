// Stand-in for the platform's marker of objects that can carry electronic signatures.
package wt.org.electronicIdentity;

import wt.fc.Persistable;

public interface ElectronicallySignable extends Persistable {
}
