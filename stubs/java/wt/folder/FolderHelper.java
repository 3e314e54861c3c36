// Stand-in for the platform's folder helper: an object is in a personal cabinet when its cabinet
// is one.
package wt.folder;

import wt.util.WTException;

public class FolderHelper {
	public static boolean inPersonalCabinet(CabinetBased object) throws WTException {
		CabinetReference ref = object.getCabinet();
		return ref != null && ref.getObject() instanceof Cabinet && ((Cabinet) ref.getObject()).isPersonalCabinet();
	}
}
