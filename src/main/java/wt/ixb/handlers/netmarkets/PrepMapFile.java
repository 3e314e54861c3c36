package wt.ixb.handlers.netmarkets;

import wt.util.WTException;

/**
 * The load map file preparer as the project handlers name it (its XML encoding of rule texts).
 */
public class PrepMapFile extends wt.load.util.PrepMapFile {

	public PrepMapFile() throws WTException {
		super();
	}
}
