// Stand-in for the platform's workable (check-out capable) object.
package wt.vc.wip;

import wt.vc.Iterated;

public interface Workable extends Iterated {
	CheckoutInfo getCheckoutInfo();

	void setCheckoutInfo(CheckoutInfo checkoutInfo);
}
