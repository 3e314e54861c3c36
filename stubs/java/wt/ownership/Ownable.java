// Stand-in for the platform's ownable interface: a stored object that carries an owner.
package wt.ownership;

import wt.fc.Persistable;

public interface Ownable extends Persistable {
	String OWNERSHIP = "ownership";

	Ownership getOwnership();

	void setOwnership(Ownership ownership);
}
