/*
 * Contract for looking up directory context providers: public providers for a principal
 * specification, optionally limited to named groups, or a single provider for a container and
 * object class.
 */
package wt.inf.container;

import wt.org.DirectoryContextProvider;
import wt.util.WTException;

public interface ContextProviderDelegate {

	DirectoryContextProvider[] getPublicContextProviders(
			PrincipalSpec principalSpec) throws WTException;

	DirectoryContextProvider[] getPublicContextProviders(
			String[] groupNames, PrincipalSpec principalSpec) 
	throws WTException;
	
	DirectoryContextProvider getPublicContextProvider(
			WTContainer contextContainer, Class objClass, boolean isMutatable) 
	throws WTException;
}
