// Stand-in for the platform's shipping item that pulls a stream from the receiving site: the
// pull handler ("class/method", a PullStream) and the query it gets.
package wt.wrmf.delivery;

import wt.util.WTPropertyVetoException;

public class ActionPullItem extends ShippingItem {
	private static final long serialVersionUID = 1L;

	private String pullMethod;
	private String fullUrl;

	public String getPullMethod() {
		return pullMethod;
	}

	public void setPullMethod(String pullMethod) throws WTPropertyVetoException {
		this.pullMethod = pullMethod;
	}

	public String getFullUrl() {
		return fullUrl;
	}

	public void setFullUrl(String fullUrl) throws WTPropertyVetoException {
		this.fullUrl = fullUrl;
	}
}
