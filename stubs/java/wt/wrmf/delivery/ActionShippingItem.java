// Stand-in for the platform's shipping item that asks the receiving site to run a method.
package wt.wrmf.delivery;

public class ActionShippingItem extends ShippingItem {
	private static final long serialVersionUID = 1L;
}
