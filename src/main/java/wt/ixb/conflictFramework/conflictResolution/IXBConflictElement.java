package wt.ixb.conflictFramework.conflictResolution;

import wt.conflict.ConflictElement;
import wt.conflict.ConflictType;
import wt.conflict.ResolutionType;
import wt.util.WTMessage;
import wt.util.WTPropertyVetoException;

/**
 * An import conflict: its code, offered and default resolutions, the object concerned and the
 * message given by resource bundle, key and parameters. A further message of the same conflict is
 * appended to the first.
 */
public class IXBConflictElement extends ConflictElement {
	private static final long serialVersionUID = 1L;

	private String rb;
	private String key;
	private Object[] params;
	private String appendedMessages = "";

	public IXBConflictElement(ConflictType type, ResolutionType[] resolvers, ResolutionType defaultResolver,
			Object object, String rb, String key, Object[] params) {
		super(type, resolvers, defaultResolver, object, new WTMessage(rb, key, params));
		this.rb = rb;
		this.key = key;
		this.params = params;
	}

	public void appendMessage(String rb, String key, Object[] params) {
		appendedMessages += "; " + new WTMessage(rb, key, params).getLocalizedMessage();
		try {
			setMessage(new WTMessage(this.rb, this.key, this.params) {
				private static final long serialVersionUID = 1L;
				private final String more = appendedMessages;

				@Override
				public String getLocalizedMessage(java.util.Locale locale) {
					return super.getLocalizedMessage(locale) + more;
				}
			});
		} catch (WTPropertyVetoException e) {
		}
	}

	public String getRB() {
		return rb;
	}

	public void setRB(String rb) {
		this.rb = rb;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object[] getParams() {
		return params;
	}

	public void setParams(Object[] params) {
		this.params = params;
	}
}
