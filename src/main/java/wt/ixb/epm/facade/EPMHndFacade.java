package wt.ixb.epm.facade;

import wt.util.WTException;
import wt.vc.config.ConfigSpec;
import wt.vc.config.LatestConfigSpec;

/**
 * Entry points of the EPM import/export handlers for callers outside them.
 */
public class EPMHndFacade {

	/**
	 * The config spec EPM documents are selected by: the latest iteration. The context is not used
	 * to narrow it.
	 */
	public static ConfigSpec newDocConfigSpec(Object context) throws WTException {
		return new LatestConfigSpec();
	}
}
