// Stand-in for the platform's failure of an inter-site transport (unknown pipe, refused signature).
package wt.wrmf.transport;

import wt.util.WTException;

public class WTTransportException extends WTException {
	private static final long serialVersionUID = 1L;

	public WTTransportException(String message) {
		super(message);
	}

	public WTTransportException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
