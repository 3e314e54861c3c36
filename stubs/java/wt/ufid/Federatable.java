// Stand-in for the platform's federatable objects: objects with a unique federation id (ufid) across systems.
package wt.ufid;

import wt.fc.Persistable;

public interface Federatable extends Persistable {
	FederatableInfo getFederatableInfo();

	void setFederatableInfo(FederatableInfo info);
}
