package wt.ixb.tag;

import wt.fc.WTObject;

/**
 * Stored record of an existing object met during an import, kept per import context and
 * subcontext until the import's clean-up deletes them.
 */
public class IxExistingObjectInfo extends WTObject {
	private static final long serialVersionUID = 1L;

	private String context;
	private String subContext;

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getSubContext() {
		return subContext;
	}

	public void setSubContext(String subContext) {
		this.subContext = subContext;
	}
}
