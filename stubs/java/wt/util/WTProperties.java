// Stand-in for the platform's settings reader (wt.util.WTProperties): wt.properties in wt.codebase.location.
package wt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WTProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private static final Pattern REF = Pattern.compile("\\$\\(([^)]+)\\)");

	private static WTProperties local;

	protected WTProperties() {
	}

	/** Settings that fall back to the given ones. */
	public WTProperties(java.util.Properties defaults) {
		super(defaults);
	}

	/**
	 * The settings of this process: wt.home and wt.codebase.location from the system properties
	 * (wt.codebase.location defaults to wt.home/codebase), then codebase/wt.properties, then any
	 * system property that overrides a key of the file. "$(key)" in a value is replaced by the
	 * value of key.
	 */
	public static synchronized WTProperties getLocalProperties() throws IOException {
		if (local == null) {
			WTProperties p = new WTProperties();
			String home = System.getProperty("wt.home", new File(".").getAbsolutePath());
			String codebase = System.getProperty("wt.codebase.location", home + File.separator + "codebase");
			p.setProperty("wt.home", home);
			p.setProperty("wt.codebase.location", codebase);
			File f = new File(codebase, "wt.properties");
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					p.load(in);
				}
			}
			for (String key : System.getProperties().stringPropertyNames()) {
				if (key.startsWith("wt.") || p.containsKey(key)) {
					p.setProperty(key, System.getProperty(key));
				}
			}
			local = p;
		}
		return local;
	}

	public static WTProperties getServerProperties() throws IOException {
		return getLocalProperties();
	}

	/** The settings of the server at the given codebase: here the one local codebase. */
	public static WTProperties getServerProperties(java.net.URL serverCodebase) throws IOException {
		return getLocalProperties();
	}

	/** The codebase folder (wt.codebase.location). */
	public static File getCodebaseDir() {
		try {
			return new File(getLocalProperties().getProperty("wt.codebase.location"));
		} catch (IOException e) {
			return new File("codebase");
		}
	}

	/** The URL of the codebase. */
	public java.net.URL getURL() {
		try {
			return new File(getProperty("wt.codebase.location")).toURI().toURL();
		} catch (java.net.MalformedURLException e) {
			return null;
		}
	}

	/** Drops the loaded settings so that the next call reads them again. */
	public static synchronized void reset() {
		local = null;
	}

	@Override
	public String getProperty(String key) {
		String v = super.getProperty(key);
		if (v == null || v.indexOf("$(") < 0) {
			return v;
		}
		Matcher m = REF.matcher(v);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String r = m.group(1).equals(key) ? null : getProperty(m.group(1));
			if (r == null) {
				r = System.getProperty(m.group(1));
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(r != null ? r : m.group(0)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public int getProperty(String key, int defaultValue) {
		String v = getProperty(key);
		return v == null || v.trim().isEmpty() ? defaultValue : Integer.parseInt(v.trim());
	}

	public long getProperty(String key, long defaultValue) {
		String v = getProperty(key);
		return v == null || v.trim().isEmpty() ? defaultValue : Long.parseLong(v.trim());
	}

	public boolean getProperty(String key, boolean defaultValue) {
		String v = getProperty(key);
		return v == null || v.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(v.trim());
	}
}
