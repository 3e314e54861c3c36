// Stand-in for the platform's veto of a property change, carrying a bundle message.
package wt.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.Locale;

public class WTPropertyVetoException extends PropertyVetoException {
	private static final long serialVersionUID = 1L;

	private LocalizableMessage message;

	public WTPropertyVetoException(String message) {
		super(message, null);
	}

	public WTPropertyVetoException(Throwable cause) {
		super(cause == null ? null : cause.toString(), null);
		initCause(cause);
	}

	public WTPropertyVetoException(String resourceBundle, String key, Object[] args, PropertyChangeEvent event) {
		super(null, event);
		this.message = new WTMessage(resourceBundle, key, args);
	}

	public WTPropertyVetoException(Throwable cause, String message, PropertyChangeEvent event) {
		super(message, event);
		initCause(cause);
	}

	public WTPropertyVetoException(String message, PropertyChangeEvent event) {
		super(message, event);
	}

	public Throwable getNestedThrowable() {
		return getCause();
	}

	public LocalizableMessage getLocalizableMessage() {
		return message;
	}

	@Override
	public String getMessage() {
		return getLocalizedMessage(Locale.getDefault());
	}

	@Override
	public String getLocalizedMessage() {
		return getLocalizedMessage(Locale.getDefault());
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
