package wt.htmlutil;

import java.util.Locale;

/**
 * The output side of template processing: the character encoding a template's output is written in.
 */
public class TemplateOutputStream {
	/**
	 * The encoding of output for the locale; templates are written in UTF-8 whatever the locale.
	 */
	public static String getEncoding(Locale locale) {
		return "UTF-8";
	}
}
