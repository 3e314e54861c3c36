// Stand-in for the maker's integration engine (com.infoengine) naming service: its properties are
// read from ie.properties in wt.codebase.location when that file exists; listeners are told when
// they are read again.
package com.infoengine.au;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import wt.util.WTProperties;

public class NamingService {
	private static final NamingService instance = new NamingService();
	private static IeProperties ieProperties;

	/** The engine's properties, with their listeners. */
	public static class IeProperties extends Properties {
		private static final long serialVersionUID = 1L;
		private final transient CopyOnWriteArrayList<PropertyListener> listeners = new CopyOnWriteArrayList<>();

		public void registerPropertyListener(PropertyListener listener) {
			listeners.addIfAbsent(listener);
		}
	}

	public static NamingService getInstance() {
		return instance;
	}

	public static synchronized IeProperties getIEProperties() {
		if (ieProperties == null) {
			IeProperties p = new IeProperties();
			try {
				load(p);
			} catch (IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
			ieProperties = p;
		}
		return ieProperties;
	}

	private static void load(Properties p) throws IOException {
		File f = new File(WTProperties.getCodebaseDir(), "ie.properties");
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
	}

	/** The LDAP URL prefix (ldap://host:port/) of the directory holding the service entries: ie.ldap.provider. */
	public static String getDirectoryProvider() {
		return System.getProperty("ie.ldap.provider", getIEProperties().getProperty("ie.ldap.provider"));
	}

	/** The distinguished name under which the service entries are: ie.ldap.searchBase. */
	public static String getSearchBase() {
		return System.getProperty("ie.ldap.searchBase", getIEProperties().getProperty("ie.ldap.searchBase"));
	}

	/** The directory entry of the service with that distinguished name. */
	public static com.infoengine.object.factory.Element getService(String dn) throws NoSuchServiceException {
		com.unboundid.ldap.sdk.SearchResultEntry e;
		try {
			e = DirectoryService.readEntry(getDirectoryProvider() + dn);
		} catch (com.infoengine.util.IEException x) {
			throw new NoSuchServiceException(dn + ": " + x.getMessage());
		}
		if (e == null) {
			throw new NoSuchServiceException(dn);
		}
		return DirectoryService.toElement(e);
	}

	/** Reads the properties again and tells the listeners. */
	public void reinitialize() throws IOException {
		IeProperties p = getIEProperties();
		synchronized (NamingService.class) {
			p.clear();
			load(p);
		}
		for (PropertyListener l : p.listeners) {
			l.refreshProperties();
		}
	}
}
