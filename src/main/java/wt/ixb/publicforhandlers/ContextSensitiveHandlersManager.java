package wt.ixb.publicforhandlers;

import java.io.InputStream;

import wt.util.WTException;

/**
 * A handlers manager that replaces handlers in one context (for example a content-only export):
 * its registry maps, under the root tag, each parent-tag entry's original handler class to the
 * replacement class.
 */
public interface ContextSensitiveHandlersManager {

	/** The registry of the replacements. */
	InputStream getMapInputStream() throws WTException;

	String getRootTag();

	String getParentTag();

	String getOriginalHandlerTag();

	String getNewHandlerTag();

	/** A replacement must be of this type. */
	Class getValidHandlerType();

	Class[] getValidHandlerTypes();

	/** Whether the export or import runs in this manager's context. */
	boolean isInContext() throws WTException;
}
