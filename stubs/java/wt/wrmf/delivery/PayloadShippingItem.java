// Stand-in for the platform's shipping item that carries a payload (an object or a stream), and
// optionally the method the receiving site hands a stream payload to as its last argument.
package wt.wrmf.delivery;

import wt.util.WTPropertyVetoException;

public class PayloadShippingItem extends ActionShippingItem {
	private static final long serialVersionUID = 1L;

	private PayloadInputStreamDesc payload;

	public PayloadInputStreamDesc getPayload() {
		return payload;
	}

	public void setPayload(PayloadInputStreamDesc payload) throws WTPropertyVetoException {
		this.payload = payload;
	}
}
