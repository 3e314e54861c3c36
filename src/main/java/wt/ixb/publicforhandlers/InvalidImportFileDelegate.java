package wt.ixb.publicforhandlers;

import wt.util.WTException;

/**
 * Gives the message shown when a file of one application context (for example a package) is
 * imported in another; registered per context.
 */
public interface InvalidImportFileDelegate {

	String getErrorMsg(String appCtx) throws WTException;
}
