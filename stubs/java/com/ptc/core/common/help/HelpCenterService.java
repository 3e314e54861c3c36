// Stand-in for the maker's help center service interface, resolved by the REST provider.
package com.ptc.core.common.help;

public interface HelpCenterService {
	String getHelpLink(String helpId);
}
