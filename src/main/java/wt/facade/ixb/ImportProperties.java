package wt.facade.ixb;

import java.io.File;
import java.io.IOException;

import wt.util.WTProperties;

/**
 * Settings of imports: the folder load files are read from (wt.load.defaultLoadDirectory, else
 * loadFiles under wt.home).
 */
public class ImportProperties {
	public static final String DEFAULT_LOAD_PATH = defaultLoadPath();

	private static String defaultLoadPath() {
		try {
			WTProperties props = WTProperties.getLocalProperties();
			String home = props.getProperty("wt.home", System.getProperty("user.dir"));
			return props.getProperty("wt.load.defaultLoadDirectory", home + File.separator + "loadFiles");
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}
}
