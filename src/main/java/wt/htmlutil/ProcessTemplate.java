/*
 * Turns template text into a CachedHTMLTemplate. It reads the whole stream in the locale's
 * encoding and splits it into plain text pieces and one token per script block, with each token's
 * method name and parameters. processTemplate parses and executes at once, while
 * processTemplateCached returns the parsed result for later runs.
 */
package wt.htmlutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import wt.util.WTException;

/**
 * Parses a template: text with script blocks
 * {@code <SCRIPT LANGUAGE=Windchill><!-- methodName name=value name="a value" --></SCRIPT>}, each
 * block a token that names a method of the processing object and its parameters.
 */
public class ProcessTemplate {
	/**
	 * Matching ignores case, and DOTALL lets a block span lines. The lazy group stops one match
	 * from swallowing the text between two blocks.
	 */
	private static final Pattern SCRIPT = Pattern.compile("<script\\s+language\\s*=\\s*\"?windchill\"?\\s*>\\s*<!--(.*?)-->\\s*</script>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("([^\\s=]+)\\s*=\\s*(\"([^\"]*)\"|(\\S+))");
	private static final Pattern SPACE = Pattern.compile("\\s");

	public void processTemplate(InputStream in, OutputStream out, Object arg, Locale locale) throws WTException {
		processTemplateCached(in, arg, locale).execute(out, arg, locale);
	}

	public CachedHTMLTemplate processTemplateCached(InputStream in, Object arg, Locale locale) throws WTException {
		String text;
		try {
			text = new String(in.readAllBytes(), TemplateOutputStream.getEncoding(locale));
		} catch (IOException e) {
			throw new WTException(e);
		}
		List<CachedHTMLTemplate.Part> parts = new ArrayList<>();
		Matcher m = SCRIPT.matcher(text);
		int at = 0;
		while (m.find()) {
			if (m.start() > at) {
				parts.add(new CachedHTMLTemplate.Part(text.substring(at, m.start()), null, null));
			}
			String body = m.group(1).trim();
			Matcher ws = SPACE.matcher(body);
			int space = ws.find() ? ws.start() : -1;
			String method = space < 0 ? body : body.substring(0, space);
			Properties params = new Properties();
			if (space > 0) {
				Matcher p = PARAM.matcher(body.substring(space));
				while (p.find()) {
					// A quoted value fills group 3 and may hold spaces, while an unquoted one
					// fills group 4. So for name="a b" x=1 the properties are name to a b and x to
					// 1.
					params.setProperty(p.group(1), p.group(3) != null ? p.group(3) : p.group(4));
				}
			}
			// The token keeps the whole matched block as its text, which is written unchanged when
			// there is no processing object.
			parts.add(new CachedHTMLTemplate.Part(m.group(), method, params));
			at = m.end();
		}
		if (at < text.length()) {
			parts.add(new CachedHTMLTemplate.Part(text.substring(at), null, null));
		}
		return new CachedHTMLTemplate(parts);
	}
}
