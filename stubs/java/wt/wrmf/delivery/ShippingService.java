// Stand-in for the platform's inter-site shipping service.
package wt.wrmf.delivery;

import java.io.InputStream;

import wt.util.WTException;

public interface ShippingService {
	ActionShippingItem createActionShippingItem();

	PayloadShippingItem createPayloadShippingItem();

	ActionPullItem createActionPullItem() throws WTException;

	/**
	 * Sends the item and runs what the other site answers with: an AlertItem fails the call, an
	 * action item (a call back) runs here.
	 */
	void sendImmediateItem(ShippingItem item, SiteAddress address, TransportType transport) throws WTException;

	/**
	 * Sends the item and answers the other site's response: the result item (serialized), then
	 * the result's payload; for a pull item, the pulled stream.
	 */
	InputStream sendImmediateItem(ShippingItem item, SiteAddress address, TransportType transport, int priority)
			throws WTException;
}
