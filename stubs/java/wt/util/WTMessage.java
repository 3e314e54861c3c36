// Stand-in for the platform's message class: renders a bundle entry with its arguments, or the
// bundle name, key and arguments when the bundle is not in the project.
package wt.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class WTMessage implements LocalizableMessage, Serializable {
	private static final long serialVersionUID = 1L;

	private final String resourceBundle;
	private final String key;
	private final Object[] args;

	public WTMessage(String resourceBundle, String key, Object[] args) {
		this.resourceBundle = resourceBundle;
		this.key = key;
		this.args = args;
	}

	public String getResourceBundle() {
		return resourceBundle;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArguments() {
		return args;
	}

	public String getLocalizedMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	@Override
	public String getLocalizedMessage(Locale locale) {
		return getLocalizedMessage(resourceBundle, key, args, locale);
	}

	@Override
	public String toString() {
		return getLocalizedMessage();
	}

	public static String getLocalizedMessage(String resourceBundle, String key) {
		return getLocalizedMessage(resourceBundle, key, null, Locale.getDefault());
	}

	public static String getLocalizedMessage(String resourceBundle, String key, Object[] args) {
		return getLocalizedMessage(resourceBundle, key, args, Locale.getDefault());
	}

	public static String getLocalizedMessage(String resourceBundle, String key, Object[] args, Locale locale) {
		Object[] rendered = render(args, locale);
		String text = lookup(resourceBundle, key, locale == null ? Locale.getDefault() : locale);
		if (text == null) {
			return resourceBundle + "/" + key + (rendered == null || rendered.length == 0 ? "" : ": " + Arrays.toString(rendered));
		}
		return rendered == null || rendered.length == 0 ? text : MessageFormat.format(text, rendered);
	}

	private static Object[] render(Object[] args, Locale locale) {
		if (args == null) {
			return null;
		}
		Object[] rendered = args.clone();
		for (int i = 0; i < rendered.length; i++) {
			if (rendered[i] instanceof LocalizableMessage) {
				rendered[i] = ((LocalizableMessage) rendered[i]).getLocalizedMessage(locale);
			}
		}
		return rendered;
	}

	private static String lookup(String resourceBundle, String key, Locale locale) {
		if (resourceBundle == null || key == null) {
			return null;
		}
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(resourceBundle, locale, WTMessage.class.getClassLoader());
			return bundle.getString(key);
		} catch (MissingResourceException | ClassCastException e) {
			return null;
		}
	}
}
