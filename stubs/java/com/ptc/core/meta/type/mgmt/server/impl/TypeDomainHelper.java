// Stand-in for the type management model's domain helper: the exchange's internet domain, which
// names the site's own types.
package com.ptc.core.meta.type.mgmt.server.impl;

import wt.inf.container.WTContainerServerHelper;
import wt.util.WTException;

public class TypeDomainHelper {
	public static String getExchangeDomain() throws WTException {
		return WTContainerServerHelper.getExchangeInternetDomain();
	}
}
