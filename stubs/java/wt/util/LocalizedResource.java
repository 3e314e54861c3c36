// Stand-in for the platform's localized resource: finds the file of the codebase that best matches
// a locale, trying base_lang_COUNTRY_variant, base_lang_COUNTRY, base_lang for each locale in
// preference order, then base; the base's extension first, then the alternative extensions.
package wt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Call init before getInputStream, which opens the chosen file once and returns the same stream
 * until closeInputStream. Suffixes ending in an underscore are skipped, so for plain en the first
 * two tries are passed over and only _en is looked up.
 */
public class LocalizedResource {
	private static boolean debug;

	private final String baseName;
	private final String[] extensions;
	private String resourceName;
	private Locale locale;
	private InputStream input;

	public LocalizedResource(String name, String[] alternativeExtensions) {
		int dot = name.lastIndexOf('.');
		baseName = dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
		List<String> ext = new ArrayList<>();
		ext.add(dot > name.lastIndexOf('/') ? name.substring(dot) : "");
		if (alternativeExtensions != null) {
			ext.addAll(java.util.Arrays.asList(alternativeExtensions));
		}
		extensions = ext.toArray(new String[0]);
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	public void init(Locale locale) throws WTException {
		Vector<Locale> v = new Vector<>();
		if (locale != null) {
			v.add(locale);
		}
		init(v);
	}

	public void init(Vector locales) throws WTException {
		resourceName = null;
		this.locale = null;
		for (Object o : locales) {
			Locale l = (Locale) o;
			String[] suffixes = { "_" + l.getLanguage() + "_" + l.getCountry() + "_" + l.getVariant(), "_" + l.getLanguage() + "_" + l.getCountry(),
					"_" + l.getLanguage() };
			Locale[] found = { l, new Locale(l.getLanguage(), l.getCountry()), new Locale(l.getLanguage()) };
			for (int i = 0; i < suffixes.length; i++) {
				if (suffixes[i].endsWith("_") || l.getLanguage().isEmpty()) {
					continue;
				}
				if (find(baseName + suffixes[i])) {
					this.locale = found[i];
					return;
				}
			}
		}
		if (!find(baseName)) {
			throw new WTException("wt.util.utilResource", "RESOURCE_NOT_FOUND", new Object[] { baseName + extensions[0] });
		}
	}

	private boolean find(String name) throws WTException {
		for (String ext : extensions) {
			if (file(name + ext).isFile()) {
				resourceName = name + ext;
				if (debug) {
					System.out.println("LocalizedResource: " + resourceName);
				}
				return true;
			}
			if (debug) {
				System.out.println("LocalizedResource: no " + name + ext);
			}
		}
		return false;
	}

	private static File file(String name) throws WTException {
		try {
			return new File(WTProperties.getLocalProperties().getProperty("wt.codebase.location"), name);
		} catch (IOException e) {
			throw new WTException(e);
		}
	}

	/** The codebase-relative name of the best match; null before init. */
	public String getResourceName() {
		return resourceName;
	}

	/** The locale of the best match (null for the unlocalized base). */
	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public InputStream getInputStream() throws WTException {
		if (input == null) {
			try {
				input = new FileInputStream(file(resourceName));
			} catch (IOException e) {
				throw new WTException(e);
			}
		}
		return input;
	}

	public void closeInputStream() {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				// closing only
			}
			input = null;
		}
	}
}
