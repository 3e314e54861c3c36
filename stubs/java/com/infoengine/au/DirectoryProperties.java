// Stand-in for the maker's integration engine directory properties: the name=value pairs held in
// the ptcConfigurationParameter values of the directory entry at an LDAP URL.
package com.infoengine.au;

import java.util.Properties;

import com.infoengine.util.IEException;

public class DirectoryProperties extends Properties {
	private static final long serialVersionUID = 1L;

	public DirectoryProperties(String url) throws IEException {
		for (String pair : DirectoryService.values(DirectoryService.readEntry(url), "ptcConfigurationParameter")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}
}
