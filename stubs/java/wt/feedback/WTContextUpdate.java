// Stand-in for the platform's feedback that sets a value in the client's application context
// (which tells the context's property listeners).
package wt.feedback;

import wt.method.MethodFeedback;
import wt.util.WTContext;

public class WTContextUpdate implements MethodFeedback {
	private static final long serialVersionUID = 1L;

	private final String key;
	private final Object value;

	public WTContextUpdate(String key, Object value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public void execute() {
		WTContext.getContext().put(key, value);
	}
}
