package wt.htmlutil;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import wt.util.WTException;

/**
 * A parsed template: its text and the tokens of its script blocks, in order. Executing it writes the
 * text and, for each token, calls the method of the token's name on the processing object
 * (methodName(Properties, Locale, OutputStream)); with no processing object the token is written
 * as it stood.
 */
public class CachedHTMLTemplate {
	/** A piece of the template: text, or a token when method is set. */
	static final class Part {
		final String text;
		final String method;
		final Properties params;

		Part(String text, String method, Properties params) {
			this.text = text;
			this.method = method;
			this.params = params;
		}
	}

	private final List<Part> parts;
	private long lastModified;

	CachedHTMLTemplate(List<Part> parts) {
		this.parts = parts;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public void execute(OutputStream out, Object arg, Locale locale) throws WTException {
		String encoding = TemplateOutputStream.getEncoding(locale);
		try {
			for (Part p : parts) {
				if (p.method == null || arg == null) {
					out.write(p.text.getBytes(encoding));
					continue;
				}
				out.flush();
				Method m;
				try {
					m = arg.getClass().getMethod(p.method, Properties.class, Locale.class, OutputStream.class);
				} catch (NoSuchMethodException e) {
					throw new WTException(e, "No template method " + p.method + " on " + arg.getClass().getName());
				}
				try {
					m.invoke(arg, (Properties) p.params.clone(), locale, out);
				} catch (InvocationTargetException e) {
					Throwable t = e.getTargetException();
					throw t instanceof WTException ? (WTException) t : new WTException(t);
				} catch (IllegalAccessException e) {
					throw new WTException(e);
				}
			}
			out.flush();
		} catch (IOException e) {
			throw new WTException(e);
		}
	}
}
