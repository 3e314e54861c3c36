// Stand-in for the platform's cabinet-based object: an object that lives in a cabinet.
package wt.folder;

import wt.fc.Persistable;

public interface CabinetBased extends Persistable {
	CabinetReference getCabinet();

	void setCabinet(CabinetReference cabinet);
}
