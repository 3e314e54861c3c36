// Stand-in for the platform's object payload: a serializable object that travels with the item.
package wt.wrmf.delivery;

import java.io.InputStream;

public class ObjectIS extends PayloadInputStreamDesc {
	private static final long serialVersionUID = 1L;

	private final Object object;

	public ObjectIS(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public InputStream getInputStream() {
		return null;
	}
}
