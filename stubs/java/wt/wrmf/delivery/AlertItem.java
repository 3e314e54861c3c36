// Stand-in for the platform's shipping item a site answers with when running an item failed.
package wt.wrmf.delivery;

public class AlertItem extends ShippingItem {
	private static final long serialVersionUID = 1L;

	private final Throwable alert;

	public AlertItem(Throwable alert) {
		this.alert = alert;
	}

	public Throwable getAlert() {
		return alert;
	}
}
