package wt.htmlutil;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the files an HTMLTemplate can be made from: .html, .htm and .js.
 */
public class TemplateFilter implements FilenameFilter {
	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".js");
	}
}
