// Stand-in for the platform's view exception.
package wt.vc.views;

import wt.util.WTException;

public class ViewException extends WTException {
	private static final long serialVersionUID = 1L;

	public ViewException(String resourceBundle, String key, Object[] args) {
		super(resourceBundle, key, args);
	}
}
