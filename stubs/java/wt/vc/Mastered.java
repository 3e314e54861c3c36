// Stand-in for the platform's master of a versioned object (the identity shared by its iterations).
package wt.vc;

import wt.fc.Persistable;

public interface Mastered extends Persistable {
	String getNumber();

	String getName();
}
