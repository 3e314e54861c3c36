// Stand-in for the platform's checked exception: a message from a bundle entry (or plain text) and
// a nested cause.
package wt.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WTException extends Exception {
	private static final long serialVersionUID = 1L;

	private LocalizableMessage message;
	private final List<LocalizableMessage> additionalMessages = new ArrayList<>();

	public WTException() {
	}

	public WTException(String message) {
		super(message);
	}

	/** A message text with its parameters. */
	public WTException(String message, Object[] params) {
		super(params == null || params.length == 0 ? message : message + " " + java.util.Arrays.toString(params));
	}

	public WTException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}

	public WTException(Throwable cause, String message) {
		super(message, cause);
	}

	public WTException(String resourceBundle, String key, Object[] args) {
		this(new WTMessage(resourceBundle, key, args));
	}

	public WTException(Throwable cause, String resourceBundle, String key, Object[] args) {
		this(cause, new WTMessage(resourceBundle, key, args));
	}

	public WTException(LocalizableMessage message) {
		this.message = message;
	}

	public WTException(Throwable cause, LocalizableMessage message) {
		super(null, cause);
		this.message = message;
	}

	public Throwable getNestedThrowable() {
		return getCause();
	}

	public LocalizableMessage getLocalizableMessage() {
		return message;
	}

	public void addAdditionalMessage(LocalizableMessage additional) {
		additionalMessages.add(additional);
	}

	public LocalizableMessage[] getAdditionalMessages() {
		return additionalMessages.toArray(new LocalizableMessage[0]);
	}

	@Override
	public String getMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	@Override
	public String getLocalizedMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	/** The message in the default locale; with the nested flag, the causes' messages are appended. */
	public String getLocalizedMessage(boolean withNested) {
		String text = getLocalizedMessage();
		return withNested && getCause() != null && getCause().getLocalizedMessage() != null && !getCause().getLocalizedMessage().equals(text)
				? text + "\n" + getCause().getLocalizedMessage() : text;
	}

	public String getLocalizedMessage(Locale locale) {
		String text = message != null ? message.getLocalizedMessage(locale) : super.getMessage();
		if (text == null && getCause() != null) {
			text = getCause().getLocalizedMessage();
		}
		return text;
	}

	@Override
	public String toString() {
		String text = getLocalizedMessage();
		return text == null ? getClass().getName() : getClass().getName() + ": " + text;
	}
}
