package wt.ixb.objectset;

import java.util.Locale;

import wt.facade.ixb.IxbElement;
import wt.util.WTException;

/**
 * A generator or filter of the object set handlers registry. It is created from its registry
 * element and then given its parameters as a string.
 */
public interface ObjectSetHandler {
	void initialize(IxbElement handler) throws WTException;

	String getId() throws WTException;

	String getLocalizedName(Locale locale) throws WTException;

	String getAppletClassName() throws WTException;

	String getLocalizedDescription() throws WTException;

	String getParametersAsString() throws WTException;

	void setParametersAsString(String parameters) throws WTException;
}
