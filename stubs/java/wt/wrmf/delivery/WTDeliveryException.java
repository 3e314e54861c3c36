// Stand-in for the platform's failure to deliver a shipping item or to run it at the other site.
package wt.wrmf.delivery;

import wt.util.WTException;

public class WTDeliveryException extends WTException {
	private static final long serialVersionUID = 1L;

	public WTDeliveryException(String message) {
		super(message);
	}

	public WTDeliveryException(Throwable cause) {
		super(cause);
	}
}
