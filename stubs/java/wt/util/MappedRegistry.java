// Stand-in for the platform's mapped registry: a properties file whose keys map to comma-separated
// lists of values, read from a folder or, without one, from the codebase (wt.codebase.location).
package wt.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class MappedRegistry {
	private final Properties entries = new Properties();

	public static MappedRegistry get(String fileName, String directory) throws WTException {
		MappedRegistry registry = new MappedRegistry();
		File file = new File(directory != null ? new File(directory) : WTProperties.getCodebaseDir(), fileName);
		try (InputStream in = new FileInputStream(file)) {
			registry.entries.load(in);
		} catch (IOException e) {
			throw new WTException(e, "Registry " + fileName + " cannot be read");
		}
		return registry;
	}

	/** The keys of the registry. */
	public java.util.Set<String> keys() {
		return entries.stringPropertyNames();
	}

	/** The values listed under the key, in their order; none when the key is absent. */
	public Iterator values(String key) {
		String value = entries.getProperty(key);
		if (value == null) {
			return Collections.emptyIterator();
		}
		List<String> values = new ArrayList<>();
		for (String v : value.split(",")) {
			if (!v.trim().isEmpty()) {
				values.add(v);
			}
		}
		return values.iterator();
	}
}
