// Stand-in for the platform's baseline: a stored collection of object versions.
package wt.vc.baseline;

import wt.fc.Persistable;

public interface Baseline extends Persistable {
}
