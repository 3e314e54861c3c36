// Stand-in for the platform's lister of resources: the names of the files in a folder of the
// codebase that the filter accepts, sorted; null when there is no such folder.
package wt.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

public class ResourceLister {
	public static String[] list(String directory, FilenameFilter filter) throws java.io.IOException {
		File dir = new File(WTProperties.getLocalProperties().getProperty("wt.codebase.location"), directory);
		String[] names = dir.list(filter);
		if (names != null) {
			Arrays.sort(names);
		}
		return names;
	}
}
