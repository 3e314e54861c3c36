// Stand-in for the maker's integration engine (com.infoengine) naming service: its properties are read from
// ie.properties in wt.codebase.location when that file exists.
package com.infoengine.au;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import wt.util.WTProperties;

public class NamingService {
	private static Properties ieProperties;

	public static synchronized Properties getIEProperties() throws IOException {
		if (ieProperties == null) {
			Properties p = new Properties();
			File f = new File(WTProperties.getCodebaseDir(), "ie.properties");
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					p.load(in);
				}
			}
			ieProperties = p;
		}
		return ieProperties;
	}
}
