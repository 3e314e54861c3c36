// Stand-in for the platform's access to the inter-site shipping service.
package wt.wrmf.delivery;

public class ShippingHelper {
	public static final ShippingService service = StandardShippingService.getSender();
}
