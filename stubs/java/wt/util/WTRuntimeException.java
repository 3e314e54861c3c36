// Stand-in for the platform's unchecked exception, the runtime twin of WTException.
package wt.util;

import java.util.Locale;

public class WTRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private LocalizableMessage message;

	public WTRuntimeException() {
	}

	public WTRuntimeException(String message) {
		super(message);
	}

	public WTRuntimeException(Throwable cause) {
		super(cause == null ? null : cause.toString(), cause);
	}

	public WTRuntimeException(Throwable cause, String message) {
		super(message, cause);
	}

	public WTRuntimeException(String resourceBundle, String key, Object[] args) {
		this.message = new WTMessage(resourceBundle, key, args);
	}

	public WTRuntimeException(Throwable cause, String resourceBundle, String key, Object[] args) {
		super(null, cause);
		this.message = new WTMessage(resourceBundle, key, args);
	}

	public Throwable getNestedThrowable() {
		return getCause();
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
}
