// Stand-in for the platform's veto of a property change, carrying a bundle message.
package wt.util;

import java.beans.PropertyChangeEvent;

public class WTPropertyVetoException extends WTException {
	private static final long serialVersionUID = 1L;

	private PropertyChangeEvent event;

	public WTPropertyVetoException(String message) {
		super(message);
	}

	public WTPropertyVetoException(Throwable cause) {
		super(cause);
	}

	public WTPropertyVetoException(String resourceBundle, String key, Object[] args, PropertyChangeEvent event) {
		super(resourceBundle, key, args);
		this.event = event;
	}

	public WTPropertyVetoException(Throwable cause, String message, PropertyChangeEvent event) {
		super(cause, message);
		this.event = event;
	}

	public WTPropertyVetoException(String message, PropertyChangeEvent event) {
		super(message);
		this.event = event;
	}

	public PropertyChangeEvent getPropertyChangeEvent() {
		return event;
	}
}
