package wt.fv.contentmover;

import org.apache.log4j.Logger;

import wt.fv.Revaultable;
import wt.log4j.LogR;
import wt.util.WTException;

/**
 * Moves a stored content to a vault: LVToLVMover, LVToRVMover, RVToLVMover, RVToRVMover and
 * RVToRVLocalMover between vaults of this site (LV) and of other sites (RV), ContentNonTransferMover
 * where the file is only re-registered.
 */
public abstract class ContentMover {

	protected static final Logger logger = LogR.getLogger("wt.fv.contentmover");

	/**
	 * The logger the movers and items share.
	 */
	public static Logger getLogger() {
		return logger;
	}

	/**
	 * Moves the content and answers the item that now holds it.
	 */
	public abstract Revaultable move() throws WTException;

	/**
	 * Whether the moved content is to be indexed again; a mover that says so overrides this.
	 */
	public boolean isIndexable() {
		return false;
	}
}
