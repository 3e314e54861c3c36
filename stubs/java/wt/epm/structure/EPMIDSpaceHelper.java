// Stand-in for the platform's CAD id space helper: the local server's id space is the local
// repository (its GUID as the name).
package wt.epm.structure;

import wt.ufid.FederatableServerHelper;
import wt.util.WTException;

public final class EPMIDSpaceHelper {
	public static final EPMIDSpaceHelper manager = new EPMIDSpaceHelper();

	private EPMIDSpaceHelper() {
	}

	public String getLocalServerSpaceName() throws WTException {
		return FederatableServerHelper.getLocalRepository().getGuid();
	}
}
