// Stand-in for the platform's inter-site shipping item: what one site sends another, optionally
// with the method the receiving site runs for it.
package wt.wrmf.delivery;

import java.io.Serializable;

import wt.util.WTPropertyVetoException;

public abstract class ShippingItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private MethodInvocationDesc desc;

	public MethodInvocationDesc getDesc() {
		return desc;
	}

	public void setDesc(MethodInvocationDesc desc) throws WTPropertyVetoException {
		this.desc = desc;
	}
}
