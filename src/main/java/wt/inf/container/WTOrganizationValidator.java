package wt.inf.container;

import wt.org.WTOrganization;
import wt.util.WTException;

/**
 * Finds the organisation that lookup parameters name; found through the service registry by the
 * parameters' class.
 */
public interface WTOrganizationValidator {
   WTOrganization validate(Object orgLookupParams) throws WTException;
}
